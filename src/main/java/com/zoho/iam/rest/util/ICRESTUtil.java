/*
 * Static helpers for REST request handling: classifying an API request as a plain form submit,
 * URL-encoding, lenient number parsing that returns -1 on failure, null-tolerant joining, slash
 * trimming and converting calendars to epoch milliseconds. Methods share no state except a logger
 * that records swallowed exceptions.
 */
package com.zoho.iam.rest.util;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.SecurityRequestWrapper;

import java.io.Closeable;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ICRESTUtil {

	private static final Logger LOGGER = Logger.getLogger(ICRESTUtil.class.getName());

	// An API multipart request that is not an AJAX call and does not ask for JSON
	public static boolean isFormSubmit(HttpServletRequest request) {
		ActionRule actionRule = (ActionRule) request.getAttribute("urlrule");
		if (actionRule != null && actionRule.isAPI()) {
			// A missing Accept header yields false, so a multipart API post without Accept is not
			// treated as a form submit.
			if (SecurityRequestWrapper.getInstance(request).isMultipartRequest() && request.getHeader("X-Requested-With") == null && request.getHeader("Accept") != null && !request.getHeader("Accept").equalsIgnoreCase("application/json")) {
				return true;
			}
		}
		return false;
	}

	public static String encode(String input) {
		try {
			// Null becomes the text "null" rather than an empty string; if encoding throws, the
			// raw input is returned after logging.
			return input == null ? "null" : URLEncoder.encode(input, "UTF-8");
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, null, ex);
			return input;
		}
	}

	public static int getInt(Object value) {
		if (value != null) {
			try {
				// Numbers are truncated, so 3.9 gives 3, but strings must parse exactly, so "3.9"
				// gives -1, the same result as null or a genuine -1.
				return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	public static long getLong(Object value) {
		if (value != null) {
			try {
				return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1L;
	}

	public static boolean isValid(Object value) {
		// Treats null, the literal text "null" (what encode returns for null) and the empty string
		// as absent; whitespace-only strings still count as valid.
		return value != null && !value.equals("null") && !value.equals("");
    }

	public static boolean isReadOnlyMode() {
		String readOnlyMode = System.getProperty("app.readonly.mode");
		return readOnlyMode != null && "true".equalsIgnoreCase(readOnlyMode);
	}

	public static void safeClose(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException ex) {
			LOGGER.log(Level.WARNING, null, ex);
		}
	}

	public static Class getClass(String className) throws ClassNotFoundException {
		return Thread.currentThread().getContextClassLoader().loadClass(className);
}

	public static String concat(List params, String delim) {
		StringBuilder b = new StringBuilder();
		if (params != null && delim != null) {
			boolean isFirst = true;
			// A null element still gets its delimiter, so [a, null, b] with "," gives "a,,b"; a
			// null list or delimiter yields "".
			for (Object param : params) {
				if (!isFirst) {
					b.append(delim);
				} else {
					isFirst = false;
				}
				if (param != null) {
					b.append(param);
				}
			}
		}
		return b.toString();
	}

	public static String concat(String delim, Object... params) {
		StringBuilder b = new StringBuilder();
		if (params != null && delim != null) {
			boolean isFirst = true;
			for (Object param : params) {
				if (!isFirst) {
					b.append(delim);
				} else {
					isFirst = false;
				}
				if (param != null) {
					b.append(param);
				}
			}
		}
		return b.toString();
	}

	public static String trim_slash(String path) {
		if (!path.isEmpty()) {
			// At most one slash is removed from each end, so "//a/" becomes "/a"; a null path
			// throws.
			if (path.charAt(0) == '/') {
				path = path.substring(1);
			}
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
		}
		return path;
	}

	public static Object[] calendarToTimeMills(Calendar[] cals) {
		Object[] timeMillis = new Object[cals.length];
		for (int i = 0; i < cals.length; i++) {
			// Every array element must be non-null; results are stored as boxed Longs.
			timeMillis[i] = cals[i].getTimeInMillis();
		}
		return timeMillis;
	}
}
