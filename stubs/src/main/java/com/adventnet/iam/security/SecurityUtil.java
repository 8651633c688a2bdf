// Stand-in for the request-security library's utilities.
package com.adventnet.iam.security;

public class SecurityUtil {

	public static boolean isValid(Object value) {
		return value != null && !"".equals(value) && !"null".equals(value);
	}
}
