/*
 * Checks that ICRESTCriteria's copy constructor keeps the text form, the time period and each AND
 * comparator of a chained criteria.
 */
package com.zoho.iam.rest.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zoho.iam.rest.resource.ICRESTCriteria.Comparator;
import com.zoho.iam.rest.resource.ICRESTCriteria.TimePeriod;

import org.junit.jupiter.api.Test;

class ICRESTCriteriaTest {

	enum Users { NAME, CREATED }

	@Test
	void copiesThroughJSON() throws Exception {
		// One criteria combines a time period, an IN comparator with a comma list, and an OR with
		// no comparator given.
		ICRESTCriteria c = new ICRESTCriteria(Users.CREATED, TimePeriod.YEAR, Comparator.EQUALS, 0L)
				.and(Users.NAME, Comparator.IN, "a,b").or(Users.NAME, "c");
		ICRESTCriteria copy = new ICRESTCriteria(c);
		assertEquals(c.toString(), copy.toString());
		assertEquals(TimePeriod.YEAR, copy.getTimePeriod());
		assertEquals(Comparator.IN, copy.getANDs().get(0).getComparator());
	}
}
