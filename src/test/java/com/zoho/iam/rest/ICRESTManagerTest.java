/*
 * Checks how ICRESTManager turns a security-filter failure into a JSON error body, and how
 * ICRESTRepresentation serialises a 404 with no resources. The first test builds a Jetty request
 * by hand with the attributes the error page reads: the failing URI, the URL rule and the
 * IAMSecurityException. The JSON template rules registered on the shared SecurityFilterProperties
 * let the manager find the rule behind a field that the error itself leaves without one.
 */
package com.zoho.iam.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.JSONTemplateRule;
import com.adventnet.iam.security.ParameterRule;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.testapi.PhotosResource;

import java.util.ArrayList;

import org.eclipse.jetty.server.Request;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ICRESTManagerTest {

	// As the security filter's error page does: the rule of "name" is found through the JSON templates
	@Test
	void errorResponseForSecurityFilterError() throws Exception {
		// Starting the server loads the tests' YAML, so the "/test" base URI is known before the
		// request URI below is resolved.
		RestTestServer.start();
		SecurityFilterProperties props = SecurityFilterProperties.getInstance(null);
		// The chain is input stream → "body" → "users" → "user" → "name", so the name rule (max
		// 20) is reachable only through these templates.
		props.addJSONTemplateRule(new JSONTemplateRule("body", new ParameterRule("users", "user", 0, 0)));
		props.addJSONTemplateRule(new JSONTemplateRule("user", new ParameterRule("name", null, 1, 20)));
		Request request = new Request(null, null);
		request.setContextPath("");
		request.setAttribute("javax.servlet.error.request_uri", "/test/v1/users/1");
		// The request's rule maps the input stream parameter to the "body" template, which is
		// where the lookup starts.
		request.setAttribute("urlrule", new ActionRule("/test/v1/users/1", true, new ParameterRule("zoho-inputstream", "body", 0, 0)));
		// A null rule is passed, so the "more than 20 characters" message can only come from the
		// templates above.
		request.setAttribute(IAMSecurityException.class.getName(), PhotosResource.securityError(null));

		JSONObject json = ICRESTManager.getErrorResponse(request).toJSONObject();
		assertEquals("users", json.getString("resource_name"));
		JSONArray errors = json.getJSONArray("errors");
		// The first error is the email pattern failure, reported as an invalid value.
		assertEquals("invalid_field_value", errors.getJSONObject(0).getString("code"));
		assertEquals("name", errors.getJSONObject(1).getString("field"));
		assertEquals("more than 20 characters", errors.getJSONObject(1).getString("message"));
	}

	@Test
	void singleResultWithoutResourceObject() {
		// An empty resource list with status 404 must produce a body without the "users" key
		// rather than an empty object or array.
		JSONObject json = new ICRESTRepresentation("users").setResourceObjects(new ArrayList<>()).setStatusCode(404).toJSONObject();
		assertEquals(404, json.getInt("status_code"));
		assertFalse(json.has("users"));
	}
}
