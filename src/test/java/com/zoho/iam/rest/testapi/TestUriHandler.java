/*
 * Authorizes requests for the test API by checking the X-Authorization password, if one is sent,
 * and refusing a wrong one with INVALID_PASSWORD.
 */
package com.zoho.iam.rest.testapi;

import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.ICRESTUriHandler;
import com.zoho.iam.rest.authorization.ICRESTAuthHeader;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

/** Allows every request whose X-Authorization header, if any, carries the password "secret". */
public class TestUriHandler extends ICRESTUriHandler {

	@Override
	public void authorize(ICRESTUri uri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		ICRESTAuthHeader auth = uri.getAuthHeader();
		// No header means the request passes; otherwise the check result is recorded on the header
		// first, and a false result ends in the exception.
		if (auth != null && !auth.setVerified("secret".equals(auth.getPassword())).isVerified()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_PASSWORD);
		}
	}
}
