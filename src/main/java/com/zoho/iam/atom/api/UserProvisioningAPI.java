/*
 * Declares user provisioning operations keyed by a long customer id: add, delete, update and fetch
 * one user by a string user id, and fetch a paged UserFeed. Each takes an AtomURI and may throw
 * APIException. Add and delete carry orgadmincustom(args=2), update and get carry
 * usercustom(args={-1,4}), and the list carries orgmembercustom.
 */
package com.zoho.iam.atom.api;

import com.adventnet.iam.AccessControlMetaData;
import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.AtomURI;
import com.zoho.iam.atom.api.vo.user.UserEntry;
import com.zoho.iam.atom.api.vo.user.UserFeed;

public interface UserProvisioningAPI {
	@AccessControlMetaData.orgadmincustom(args=2)
	UserEntry addUser(long customerId,UserEntry userEntry, AtomURI atomURI) throws APIException;

	@AccessControlMetaData.orgadmincustom(args=2)
	boolean deleteUser(long customerId,String userId, AtomURI atomURI) throws APIException;

	@AccessControlMetaData.usercustom(args={-1,4})
	UserEntry updateUser(long customerId, String userId,UserEntry userEntry, AtomURI atomURI) throws APIException;
	@AccessControlMetaData.usercustom(args={-1,4})
	UserEntry getUser(long customerId, String userId,AtomURI atomURI) throws APIException;

	@AccessControlMetaData.orgmembercustom
	UserFeed getUsers(long customerId,int startingIndex, int numberofItems, AtomURI atomURI) throws APIException;

}
