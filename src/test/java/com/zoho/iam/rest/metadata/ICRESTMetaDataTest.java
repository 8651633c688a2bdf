/*
 * Checks that ICRESTMetaData lists only the "fields" entries, in order, without merging in the
 * search fields.
 */
package com.zoho.iam.rest.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ICRESTMetaDataTest {

	@Test
	void fieldsAreNotSearchFields() {
		ICRESTMetaData rmd = new ICRESTMetaData(Map.of("resource_name", "Users", "fields", "name,email", "search_fields", "name"));
		assertEquals(List.of("name", "email"), rmd.getFields());
	}
}
