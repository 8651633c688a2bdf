/*
 * Static checks on address strings. isValidIP accepts any string that InetAddress.getByName
 * resolves. isPrivateIP reuses that check, then tests the resolved address for site-local,
 * link-local, loopback or wildcard ranges.
 */
package com.zoho.iam.internal.utils.ip;

import com.zoho.iam.utils.ZAUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPUtils {
	
	private IPUtils() {
		
	}

	public static boolean isValidIP(final String ipstr) {
		if(!ZAUtils.isValid(ipstr)) {
			return false;
		}
		try {
			InetAddress addr = InetAddress
					.getByName(ipstr);
			// getByName also resolves host names, which can need a DNS lookup, so a resolvable
			// name counts as valid here.
			return ZAUtils.isValid(addr.getHostAddress());
		}
		catch (UnknownHostException e) {
			return false;
		}
	}
	
	public static boolean isPrivateIP(final String ipstr) {
		if(!isValidIP(ipstr)) {
			return false;
		}
		try {
			InetAddress addr = InetAddress
					.getByName(ipstr);
			return addr.isSiteLocalAddress() || addr.isLinkLocalAddress() || addr.isLoopbackAddress() || addr.isAnyLocalAddress();
		}
		catch (UnknownHostException e) {
			return false;
		}
	}

}
