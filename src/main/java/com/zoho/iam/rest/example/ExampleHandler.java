/*
 * Gives the example's ICRESTHandler a fixed three-entry message table and JSON parsing of request
 * bodies.
 */
package com.zoho.iam.rest.example;

import com.zoho.iam.rest.ICRESTHandler;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;

import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Example {@link ICRESTHandler}: a few messages, the key itself for the others.
 */
public class ExampleHandler extends ICRESTHandler {

	private static final Map<String, String> MESSAGES = Map.of(
			"ICREST.SUCCESS.MESSAGE", "success",
			"ICREST.ERROR.MESSAGE", "error",
			"ICREST.ICRESTException.more_than_max_length", "more than {0} characters");

	@Override
	public String getI18nMessage(HttpServletRequest request, String key, Object... args) {
		String message = MESSAGES.get(key);
		// A known key is formatted with args, so the max-length message with 50 becomes "more than
		// 50 characters". An unknown key comes back as is. Map.of rejects a null lookup with
		// NullPointerException.
		return message != null ? MessageFormat.format(message, args) : key;
	}

	@Override
	public JSONObject deserialize(Object req) throws ICRESTException {
		try {
			// A JSONObject is returned as the same instance. Anything else, including null as
			// "null", is parsed from its string form, and a parse failure becomes
			// INVALID_REPRESENTATION.
			return req instanceof JSONObject ? (JSONObject) req : new JSONObject(String.valueOf(req));
		} catch (JSONException e) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_REPRESENTATION, e);
		}
	}
}
