/*
 * Resolves a CDN domain for a country code, or for an IP address by first looking up its country
 * through IPInfo.RemoteBuilder. The country-to-domain map and the default domain are static and
 * shared by every caller; init or reloadCDNDomainProperties may replace them at any time, and the
 * singleton sees the new values at once. getInstance builds the singleton on first use and checks
 * the map only then. Lookups try the upper-case form of the code, then the lower-case form, and
 * otherwise fall back to the default domain.
 */
package com.zoho.iam.internal.utils.ip;

import static com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode.GL004;
import static com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode.GL005;
import static com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode.GL012;

import com.zoho.iam.internal.utils.ip.ipinfo.IPInfo;
import com.zoho.iam.utils.ZAUtils;
import com.zoho.iam.utils.ZAUtilsException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for handling DC-related functionalities.
 */
public class DCUtil {
	
	private static final Logger LOGGER = Logger.getLogger(DCUtil.class.getName());
	/**
	 * Keys are matched exactly, so the lookups below try both the upper-case and the lower-case
	 * form of a code.
	 */
	private static volatile Map<String, String> countryCodeToCDNDomain = new HashMap<>();
	/**
	 * Returned when neither case form of a code is a key. It changes only when a reload passes a
	 * value accepted by ZAUtils.isValid.
	 */
	private static volatile String defaultCDNDomain = "static.cdn.example".intern();
	private static DCUtil dcUtil;
	
	 static {
		// The map holds this one entry before any init call. A reload with a map that passes
		// ZAUtils.isValid replaces the whole map, so this entry is lost unless the new map repeats
		// it.
		countryCodeToCDNDomain.put("CN", "static-cn.cdn.example");
	}

    /**
     * Private constructor for the singleton instance.
     *
     * @throws ZAUtilsException  if initialization fails or required components are missing.
     */
	@SuppressWarnings("deprecation")
	private DCUtil() throws ZAUtilsException {
		ensureInitialized();
	}
	
	/**
     * Returns the singleton instance of DCUtil.
     *
     * @return the instance of DCUtil.
     * @throws ZAUtilsException  if initialization fails or required components are missing.
     */
	@SuppressWarnings("deprecation")
	public static DCUtil getInstance() throws ZAUtilsException {
		// The instance is built on the first call only. ensureInitialized therefore runs once, and
		// later calls return the same object without checking again.
		if (dcUtil == null) {
			dcUtil = new DCUtil();
		}
		return dcUtil;
	}
	
	/**
     * Initializes the DCUtil properties.
     *
     * @param cdnDomainProperties the map of DC CDN domain properties.
     * @param defaultCDNDomain the default CDN domain.
     */
	public static void init(Map<String, String> cdnDomainProperties, String defaultCDNDomain) {
		// Same effect as a reload. An existing singleton reads the static fields, so it sees the
		// new values without being rebuilt.
		reloadCDNDomainProperties(cdnDomainProperties, defaultCDNDomain);
	}
	
	/**
     * Reloads the CDN domain properties.
     *
     * @param cdnDomainProperties the map of DC CDN domain properties.
     * @param defaultCDNDomain the default CDN domain.
     */
	public static void reloadCDNDomainProperties(Map<String, String> cdnDomainProperties, String defaultCDNDomain) {
		if (ZAUtils.isValid(cdnDomainProperties)) {
			// Copying the map means later changes to the caller's map do not alter lookups.
			countryCodeToCDNDomain = new HashMap<>(cdnDomainProperties);
		}
		if (ZAUtils.isValid(defaultCDNDomain)) {
			DCUtil.defaultCDNDomain = defaultCDNDomain;
		}
	}
	
	/**
     * Ensures that the required components are initialized.
     *
     * @throws ZAUtilsException if initialization fails.
     */
	private static void ensureInitialized() throws ZAUtilsException {
		// Fails with GL012 when the map does not pass ZAUtils.isValid, which makes getInstance
		// throw until a usable map is loaded.
		if (!ZAUtils.isValid(countryCodeToCDNDomain)) {
			LOGGER.log(Level.WARNING, "DCUtil properties not initialized. Use DCUtil.init() for initialization.");
			throw new ZAUtilsException(GL012, "Use DCUtil.init() for initialization.");
        }
	}

	/**
     * Gets the CDN domain based on the provided country code.
     *
     * @param countryCode the country code.
     * @return the corresponding CDN domain.
     * @throws ZAUtilsException if the country code is invalid or cannot be identified.
     */
	public String getCDNDomainFromCountryCode(final String countryCode) throws ZAUtilsException {
		if (ZAUtils.isValid(countryCode)) {
			// Example: "cn" becomes "CN", which is a key in the seeded map, so
			// "static-cn.cdn.example" is returned. For "us", neither "US" nor "us" is a key, so
			// the default domain is returned.
			return countryCodeToCDNDomain.containsKey(countryCode.toUpperCase()) ? countryCodeToCDNDomain.get(countryCode.toUpperCase()) : countryCodeToCDNDomain.getOrDefault(countryCode.toLowerCase(), defaultCDNDomain);
		}
		else {
			throw new ZAUtilsException(GL005, "countryCode");
		}
	}
	
	/**
     * Gets the CDN domain based on the provided IP address.
     *
     * @param ipaddr the IP address.
     * @return the corresponding CDN domain.
     * @throws ZAUtilsException if the IP address is invalid or cannot be identified.
     */
	public String getCDNDomainFromIPAddr(final String ipaddr) throws ZAUtilsException {
		// Throws when RemoteBuilder.init has not been called. getIPInfo returns null for private
		// addresses, and countryCode then stays null.
		IPInfo ipInfo = IPInfo.RemoteBuilder.getInstance().getIPInfo(ipaddr);
		String countryCode = ipInfo != null ? ipInfo.getCountryCode() : null;
		
		if (ZAUtils.isValid(countryCode)) {
			// Same two-case lookup as getCDNDomainFromCountryCode, applied to the country code
			// from the IP lookup.
			return countryCodeToCDNDomain.containsKey(countryCode.toUpperCase()) ? countryCodeToCDNDomain.get(countryCode.toUpperCase()) : countryCodeToCDNDomain.getOrDefault(countryCode.toLowerCase(), defaultCDNDomain);
		}
		else {
			throw new ZAUtilsException(GL004, "Country code can't be identified for the given IP address.");
		}
	}

}
