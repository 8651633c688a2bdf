/*
 * Declares group provisioning operations keyed by a long customer id: create, update and delete a
 * group, fetch one by group email, and fetch a paged GroupFeed. Every method takes an AtomURI and
 * may throw APIException. The three writes carry orgadmincustom and the two reads carry
 * orgmembercustom.
 */
package com.zoho.iam.atom.api;

import com.adventnet.iam.AccessControlMetaData;
import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.AtomURI;
import com.zoho.iam.atom.api.vo.group.GroupEntry;
import com.zoho.iam.atom.api.vo.group.GroupFeed;

public interface GroupProvisioningAPI {
	@AccessControlMetaData.orgadmincustom
	GroupEntry create(long customerId, GroupEntry groupEntry, AtomURI atomURI) throws APIException;

	@AccessControlMetaData.orgadmincustom
	GroupEntry update(long customerId, String groupEmail, GroupEntry groupEntry, AtomURI atomURI) throws APIException;

	@AccessControlMetaData.orgadmincustom
	boolean delete(long customerId, String groupEmail, AtomURI atomURI) throws APIException;

	@AccessControlMetaData.orgmembercustom
	GroupEntry get(long customerId, String groupEmail, AtomURI atomURI) throws APIException;

	@AccessControlMetaData.orgmembercustom
	GroupFeed feed(long customerId,int startingIndex, int numberofItems, AtomURI atomURI) throws APIException;

}
