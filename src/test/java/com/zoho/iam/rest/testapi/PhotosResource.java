/*
 * Backs the multipart photos API and supplies a ready-made security exception. create reads the
 * uploaded file item and echoes title, file name and size under the fixed id "p1". fetch and
 * ICRESTManagerTest both use securityError, which differs only in the rule attached to the "name"
 * error.
 */
package com.zoho.iam.rest.testapi;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.IAMSecurityException.ErrorInfo;
import com.adventnet.iam.security.ParameterRule;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import com.adventnet.iam.security.UploadedFileItem;

import java.util.ArrayList;
import java.util.List;

/** Multipart resource; fetch fails as the security filter would on two bad parameters. */
public class PhotosResource extends ICRESTResourceHandler {

	@Override
	public WriteResourceObject create(ICRESTUri restUri, ResourceObject payload) {
		// The "photos[file]" part arrives under "file" as an UploadedFileItem, so a payload
		// without it fails at the cast or at file.getFileName().
		UploadedFileItem file = (UploadedFileItem) payload.get("file");
		return new WriteResourceObject(restUri, "p1").setResourceObject(new DefaultResourceObject()
				.putOpt("title", payload.get("title")).putOpt("file_name", file.getFileName()).putOpt("size", file.getSize()));
	}

	@Override
	public ResourceObject fetch(ICRESTUri restUri, String id) {
		throw securityError(new ParameterRule("name", null, 1, 10));
	}

	/**
	 * Builds a pattern error on "email" and a max-length error on "name" inside the input stream;
	 * the given rule, which may be null, decides the limit quoted in the message.
	 */
	public static IAMSecurityException securityError(ParameterRule nameRule) {
		List<ErrorInfo> errors = new ArrayList<>();
		errors.add(new ErrorInfo("PATTERN_NOT_MATCHED", "email", null, null));
		// Naming the input stream parameter lets the manager locate "name" through the JSON
		// templates when nameRule is null.
		errors.add(new ErrorInfo("MORE_THAN_MAX_LENGTH", "zoho-inputstream", "name", nameRule));
		return new IAMSecurityException("MORE_THAN_MAX_LENGTH", new ArrayList<>(errors));
	}
}
