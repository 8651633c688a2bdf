package com.zoho.iam.rest.example;

import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.ICRESTUriHandler;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

/**
 * Example {@link ICRESTUriHandler}: every request of the example is allowed.
 */
public class ExampleUriHandler extends ICRESTUriHandler {

	@Override
	public void authorize(ICRESTUri uri, ICRESTConstants.Method method, ICRESTRepresentation rr) {
	}
}
