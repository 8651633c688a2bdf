/*
 * Serves the /users/{id}/emails/{id} sub-resource: each answer pairs the email id with a user id.
 * With one parent, fetch reads it from the URI; with comma-joined parents, the multi methods
 * receive the parent ids as their array.
 */
package com.zoho.iam.rest.testapi.users;

import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;

import java.util.ArrayList;
import java.util.List;

/** Sub-resource /users/{id}/emails/{id}: each answer names its user; multi-parent calls get the user ids. */
public class EmailsResource extends ICRESTResourceHandler {

	@Override
	public ResourceObject fetch(ICRESTUri restUri, String id) {
		// The user comes from the parent segment; nothing checks that the user exists.
		return new DefaultResourceObject().putOpt("email_id", id).putOpt("user", restUri.getParentIdentifier());
	}

	@Override
	public List<ResourceObject> fetchMulti(ICRESTUri restUri, String[] userIds) {
		List<ResourceObject> list = new ArrayList<>();
		for (String userId : userIds) {
			// The email id is read from the URI, so every parent gets the same one.
			list.add(new DefaultResourceObject().putOpt("email_id", restUri.getResourceIdentifer()).putOpt("user", userId));
		}
		return list;
	}

	@Override
	public boolean deleteMulti(ICRESTUri restUri, String[] userIds) {
		// True only when exactly two parents are given, which makes the servlet's multi-parent
		// delete answer 204.
		return userIds.length == 2;
	}
}
