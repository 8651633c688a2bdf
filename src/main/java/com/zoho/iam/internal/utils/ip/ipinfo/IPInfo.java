/*
 * Holds IP-geolocation details and provides two ways to create them. Builder sets fields one at a
 * time or fills them from JSON through IPInfoConstants.IPInfoKey. RemoteBuilder fetches the JSON
 * through an IPInfoProvider. RemoteBuilder.init must supply the provider before getInstance or
 * newRemoteBuilder will succeed. getIPInfo checks the address, returns null for private addresses,
 * and answers from the provider's cache when it can. Otherwise it builds a query, calls the
 * primary domain, retries once on the fallback domain after a ZAUtilsException, stores the body in
 * the cache, and parses it into an IPInfo.
 */
package com.zoho.iam.internal.utils.ip.ipinfo;

import static com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode.GL004;
import static com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode.GL005;
import static com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode.GL006;
import static com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode.GL012;
import static com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode.HTTP001;
import static com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode.HTTP003;
import static com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode.HTTP004;
import static com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode.HTTP005;
import static com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode.HTTP006;
import static com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode.IP001;

import com.zoho.iam.internal.utils.ip.IPUtils;
import com.zoho.iam.utils.ZAUtils;
import com.zoho.iam.utils.ZAUtilsException;
import com.zoho.iam.utils.io.Stream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ipinfo object for storing ipinfo details.
 * <br>
 * To be initialized with {@link RemoteBuilder}.
 */
public class IPInfo {
	
	/**
	 * These fields are assigned only in the constructor; no method of this class changes them
	 * afterwards. Any of them may be null when the source gave no value.
	 */
	private String city;
	private String companyName;
	private String countryCode;
	private String countryName;
	private Integer dbVersion;
	private String domainName;
	private String ipAddr;
	/**
	 * Boxed so that an absent value stays null. Unboxing it in a caller throws
	 * NullPointerException in that case.
	 */
	private Boolean isCookieBannerCountry;
	private String ispName;
	private Double latitude;
	private Double longitude;
	private String netSpeed;
	private String olsonTimeZone;
	private String org;
	private String proxyDesc;
	private String proxyType;
	private String region;
	private String regionCode;
	private String salesRegion;
	private String timeZone;
	private String usageType;
	private String zipCode;

	/**
	 * To be initialized with {@link RemoteBuilder}
	 */
	private IPInfo(String city, String companyName, String countryCode, String countryName, Integer dbVersion,
				String domainName, String ipAddr, Boolean isCookieBannerCountry, String ispName, Double latitude, 
				Double longitude, String netSpeed, String olsonTimeZone, String organization, String proxyDesc, 
				String proxyType, String region, String regionCode, String salesRegion, String timeZone, 
				String usageType, String zipCode) {
		// Called only from Builder.build, which passes the arguments in this positional order.
		// Reordering the parameters would silently swap same-typed fields. The organization
		// argument is stored in org.
		this.city = city;
		this.companyName = companyName;
		this.countryCode = countryCode;
		this.countryName = countryName;
		this.dbVersion = dbVersion;
		this.domainName = domainName;
		this.ipAddr = ipAddr;
		this.isCookieBannerCountry = isCookieBannerCountry;
		this.ispName = ispName;
		this.latitude = latitude;
		this.longitude = longitude;
		this.netSpeed = netSpeed;
		this.olsonTimeZone = olsonTimeZone;
		this.org = organization;
		this.proxyDesc = proxyDesc;
		this.proxyType = proxyType;
		this.region = region;
		this.regionCode = regionCode;
		this.salesRegion = salesRegion;
		this.timeZone = timeZone;
		this.usageType = usageType;
		this.zipCode = zipCode;
	}

	public String getCity() {
		return city;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public Integer getDBVersion() {
		return dbVersion;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getIPAddress() {
		return ipAddr;
	}

	/**
	 * May return null; see the field.
	 */
	public Boolean isCookieBannerCountry() {
		return isCookieBannerCountry;
	}

	public String getISPName() {
		return ispName;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public String getNetSpeed() {
		return netSpeed;
	}

	public String getOlsonTimeZone() {
		return olsonTimeZone;
	}

	public String getOrganization() {
		return org;
	}

	public String getProxyDesc() {
		return proxyDesc;
	}

	public String getProxyType() {
		return proxyType;
	}

	public String getRegion() {
		return region;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public String getSalesRegion() {
		return salesRegion;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public String getUsageType() {
		return usageType;
	}

	public String getZipCode() {
		return zipCode;
	}
	
	/**
	 * Each IPInfoKey constant writes its own field of this object into json, so the output keys
	 * follow IPInfoConstants.IPInfoKey, not the getter names.
	 */
	public JSONObject toJSONObject() throws ZAUtilsException {
		JSONObject json = new JSONObject();
		for(IPInfoConstants.IPInfoKey ipikey : IPInfoConstants.IPInfoKey.values()) {
			ipikey.applyToJSONObject(this, json);
		}
		return json;
	}
	
	/**
	 * ipAddr goes back through Builder.ipAddr and is checked again there. Every other value is
	 * copied as is.
	 */
	public Builder toBuilder() {
		Builder builder = new Builder().city(city).companyName(companyName).countryCode(countryCode).countryName(countryName).
				dbVersion(dbVersion).domainName(domainName).ipAddr(ipAddr).
				ispName(ispName).latitude(latitude).longitude(longitude).netSpeed(netSpeed).olsonTimeZone(olsonTimeZone).
				org(org).proxyDesc(proxyDesc).proxyType(proxyType).region(region).regionCode(regionCode).
				salesRegion(salesRegion).timeZone(timeZone).usageType(usageType).zipCode(zipCode);
		// set directly so that a missing value stays null instead of failing on unboxing
		builder.isCookieBannerCountry = isCookieBannerCountry;
		return builder;
	}

	public static Builder newBuilder() {
		return new Builder();
	}
	
	/**
	 * Throws GL012 until RemoteBuilder.init has been given a provider.
	 */
	public static RemoteBuilder newRemoteBuilder() throws ZAUtilsException {
		return RemoteBuilder.getInstance();
	}

	/**
	 * Builder used to build {@link IPInfo}.
	 */
	public static class Builder {
		/**
		 * All fields start null, and build passes through whatever has not been set.
		 */
		private String city;
		private String companyName;
		private String countryCode;
		private String countryName;
		private Integer dbVersion;
		private String domainName;
		private String ipAddr;
		private Boolean isCookieBannerCountry;
		private String ispName;
		private Double latitude;
		private Double longitude;
		private String netSpeed;
		private String olsonTimeZone;
		private String org;
		private String proxyDesc;
		private String proxyType;
		private String region;
		private String regionCode;
		private String salesRegion;
		private String timeZone;
		private String usageType;
		private String zipCode;
		
		public Builder() {
			//NO OP
		}
		
		public Builder city(String city) {
			this.city = city;
			return this;
		}

		public Builder companyName(String companyName) {
			this.companyName = companyName;
			return this;
		}

		public Builder countryCode(String countryCode) {
			this.countryCode = countryCode;
			return this;
		}

		public Builder countryName(String countryName) {
			this.countryName = countryName;
			return this;
		}

		public Builder dbVersion(Integer dbVersion) {
			this.dbVersion = dbVersion;
			return this;
		}

		public Builder domainName(String domainName) {
			this.domainName = domainName;
			return this;
		}

		public Builder ipAddr(String ipAddr) {
			// An address rejected by IPUtils.isValidIP is dropped without an error, leaving the
			// earlier value, which is null on a new builder.
			if(IPUtils.isValidIP(ipAddr)) {
				this.ipAddr = ipAddr;
			}
			return this;
		}

		/**
		 * Takes a primitive, so this setter can never store null.
		 */
		public Builder isCookieBannerCountry(boolean value) {
			this.isCookieBannerCountry = value;
			return this;
		}

		public Builder ispName(String ispName) {
			this.ispName = ispName;
			return this;
		}

		public Builder latitude(Double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(Double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder netSpeed(String netSpeed) {
			this.netSpeed = netSpeed;
			return this;
		}

		public Builder olsonTimeZone(String olsonTimeZone) {
			this.olsonTimeZone = olsonTimeZone;
			return this;
		}

		public Builder org(String organization) {
			this.org = organization;
			return this;
		}

		public Builder proxyDesc(String proxyDesc) {
			this.proxyDesc = proxyDesc;
			return this;
		}

		public Builder proxyType(String proxyType) {
			this.proxyType = proxyType;
			return this;
		}

		public Builder region(String region) {
			this.region = region;
			return this;
		}

		public Builder regionCode(String regionCode) {
			this.regionCode = regionCode;
			return this;
		}

		public Builder salesRegion(String salesRegion) {
			this.salesRegion = salesRegion;
			return this;
		}

		public Builder timeZone(String timeZone) {
			this.timeZone = timeZone;
			return this;
		}

		public Builder usageType(String usageType) {
			this.usageType = usageType;
			return this;
		}

		public Builder zipCode(String zipCode) {
			this.zipCode = zipCode;
			return this;
		}
		
		public Builder parse(String json) throws ZAUtilsException {
			// Input that fails ZAUtils.isValid ends in GL005. Text that is not a JSON object ends
			// in GL004, with the raw text in the message.
			if (ZAUtils.isValid(json)) {
				try {
					return parse(new JSONObject(json));
				} 
				catch (JSONException e) {
					throw new ZAUtilsException(GL004, e, String.format("Invalid JSON string representation - %s", json));
				}
			}
			
			throw new ZAUtilsException(GL005, "json");
		}
		
		public Builder parse(JSONObject json) throws ZAUtilsException {
			// A null or empty object ends in GL005.
			if(json != null && !json.isEmpty()) {
				try {
					for(String key : json.keySet()) {
						// Keys that getIPInfoKey does not recognise return null and are skipped,
						// so extra response fields are ignored.
						IPInfoConstants.IPInfoKey ipikey = IPInfoConstants.IPInfoKey.getIPInfoKey(key);
						if(ipikey != null) {
							// Each value is read as a string and converted by the key's apply. A
							// numeric field holding non-numeric text raises NumberFormatException,
							// which is rethrown as GL004.
							ipikey.apply(this, json.optString(key));
						}
					}
					// Returns the same builder so a call can be chained straight into build.
					return this;
				}
				catch(NumberFormatException nfe) {
					throw new ZAUtilsException(GL004, nfe);
				}
			}
			
			throw new ZAUtilsException(GL005, "json");
		}
		
		public IPInfo build() {
			return new IPInfo(city, companyName, countryCode, countryName, dbVersion, domainName, ipAddr, isCookieBannerCountry, 
					ispName, latitude, longitude, netSpeed, olsonTimeZone, org, proxyDesc, proxyType, region, regionCode, salesRegion,
					timeZone, usageType, zipCode);
		}
	}
	
	/**
	 * RemoteBuilder class to interact with ipinfo API. Builder used to build {@link IPInfo}.
	 */
	public static class RemoteBuilder {
		private static final Logger LOGGER = Logger.getLogger(RemoteBuilder.class.getName());

	    /**
	     * Used when a caller gives no timeout, and by connectAndGet when the timeout is 0.
	     */
	    private static final int DEFAULT_CONNECTION_TIMEOUT = 3000; //milli seconds
	    /**
	     * Lazily created singleton; see getInstance.
	     */
	    private static RemoteBuilder remoteBuilder;
	    /**
	     * Shared by every RemoteBuilder. init may replace it later, and the existing singleton
	     * then uses the new provider because every request reads this field.
	     */
	    private static IPInfoProvider provider;
	    
	    /**
	     * Constructs a new RemoteBuilder and ensures its properties are initialized.
	     *
	     * @throws ZAUtilsException if the RemoteBuilder properties are not initialized.
	     */
		@SuppressWarnings("deprecation")
		private RemoteBuilder() throws ZAUtilsException {
			// Throws when no provider has been set, so no instance can exist before init succeeds.
			ensureInitialized();
		}
		
		/**
	     * Returns the singleton instance of RemoteBuilder.
	     *
	     * @return the singleton instance of RemoteBuilder.
	     * @throws ZAUtilsException if initialization fails or required components are missing.
	     */
		@SuppressWarnings("deprecation")
		public static RemoteBuilder getInstance() throws ZAUtilsException {
			// The instance is created on the first call only. The provider check in the
			// constructor runs just that once.
			if (remoteBuilder == null) {
				remoteBuilder = new RemoteBuilder();
			}
			return remoteBuilder;
		}
		
		/**
	     * Initializes the RemoteBuilder with a IPInfoProvider implementation.
	     *
	     * @param provImpl a IPInfoProvider implementation.
	     * @throws ZAUtilsException if the given implementation is null.
	     */
		public static void init(IPInfoProvider provImpl) throws ZAUtilsException {
			// A later call replaces the provider; null is rejected with GL006 and the current
			// provider is kept.
			if(provImpl != null) {
				provider = provImpl;
			}
			else {
				throw new ZAUtilsException(GL006, "provImpl");
			}
		}
		
		/**
	     * Ensures that the required components are initialized.
	     *
	     * @throws ZAUtilsException if initialization fails.
	     */
		private static void ensureInitialized() throws ZAUtilsException {
			if(provider == null) {
				LOGGER.log(Level.WARNING, "RemoteIPInfo properties not initialized. Use RemoteIPInfo.init() for initialization.");
				throw new ZAUtilsException(GL012, "Use RemoteIPInfo.init() for initialization.");
			}
		}
		
		/**
	     * Retrieves IPInfo for the given IP address without throwing exceptions.
	     *
	     * @param ipAddr the IP address to retrieve information for.
	     * @return the IPInfo object or null in case of an exception.
	     */
		@SuppressWarnings("deprecation")
		public IPInfo getIPInfoWithoutException(final String ipAddr) {
			// Uses no extra query parameters and the default timeout.
			return getIPInfoWithoutException(ipAddr, null, DEFAULT_CONNECTION_TIMEOUT);
		}
		
		/**
	     * Retrieves IPInfo for the given IP address without throwing exceptions, with additional parameters and timeout.
	     *
	     * @param ipAddr the IP address to retrieve information for.
	     * @param additionalRestParams additional REST parameters.
	     * @param timeout the connection timeout.
	     * @return the IPInfo object or null in case of an exception.
	     */
		@SuppressWarnings("deprecation")
		public IPInfo getIPInfoWithoutException(final String ipAddr, Map<String, String> additionalRestParams, int timeout) {
			try {
				// Catches every Exception, including the invalid-IP and HTTP failures. A null
				// result therefore covers both failures and private addresses.
				return getIPInfo(ipAddr, additionalRestParams, timeout);
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while fetching IPInfo --> {0}", ZAUtilsException.getRootExceptionMsg(e));
				return null;
			}
		}
		
		/**
	     * Retrieves IPInfo for the given IP address with default connection timeout.
	     *
	     * @param ipAddr the IP address to retrieve information for.
	     * @return the IPInfo object.
	     * @throws ZAUtilsException if an error occurs during retrieval.
	     */
		@SuppressWarnings("deprecation")
		public IPInfo getIPInfo(final String ipAddr) throws ZAUtilsException {
			return getIPInfo(ipAddr, null, DEFAULT_CONNECTION_TIMEOUT);
		}
		
		/**
	     * Retrieves IPInfo for the given IP address with additional parameters and timeout.
	     *
	     * @param ipAddr the IP address to retrieve information for.
	     * @param additionalRestParams additional REST parameters.
	     * @param timeout the connection timeout.
	     * @return the IPInfo object.
	     * @throws ZAUtilsException if an error occurs during retrieval.
	     */
		@SuppressWarnings("deprecation")
		public IPInfo getIPInfo(final String ipAddr, Map<String, String> additionalRestParams, int timeout) throws ZAUtilsException {
			// Checked first so a string that does not resolve never reaches the cache or the
			// network.
			if(!IPUtils.isValidIP(ipAddr)) {
				throw new ZAUtilsException(IP001, "Invalid IP passed.");
			}
			
			// Private, loopback, link-local and wildcard addresses return null without any cache
			// or HTTP access.
			if(IPUtils.isPrivateIP(ipAddr)) {
				LOGGER.log(Level.INFO, "Private IP passed.");
				return null;
			}
			
			// The cache key includes the optional parameters; see getCacheKey.
			String ipInfoStrFromCache =  provider.getIPInfoFromCache(getCacheKey(ipAddr, additionalRestParams));
			
			if(ZAUtils.isValid(ipInfoStrFromCache)) {
				LOGGER.log(Level.FINE, "IPInfo is available in cache.");
				// A cache hit is parsed directly with no HTTP call. A cached string that does not
				// parse raises GL004.
				return new IPInfo.Builder().parse(ipInfoStrFromCache).build();
			}
			
			// The query is built in a fixed order: IP, service name, the include-IP flag set to 1,
			// and the default type. Any allowed extra parameters are appended after these.
			StringBuilder queryStrBuilder = new StringBuilder();
			queryStrBuilder.append(IPInfoConstants.IP_QP).
					append(IPInfoConstants.EQUAL).append(ipAddr);
			try {
				// The service name is URL-encoded as UTF-8. The Java platform always supports
				// UTF-8, so the catch below only satisfies the checked exception.
				queryStrBuilder.append(IPInfoConstants.AMPS).append(IPInfoConstants.SERVICE_NAME_QP).
						append(IPInfoConstants.EQUAL).append(URLEncoder.encode(provider.getServiceName(), StandardCharsets.UTF_8.name()));
			}
			catch (UnsupportedEncodingException e) {
				throw new ZAUtilsException(GL004, e, "Couldn't URL encode the serviceName.");
			} 
			
			queryStrBuilder.append(IPInfoConstants.AMPS).append(IPInfoConstants.INCLUDE_IP_QP).
					append(IPInfoConstants.EQUAL).append(1);
			
			queryStrBuilder.append(IPInfoConstants.AMPS).append(IPInfoConstants.TYPE_QP).
					append(IPInfoConstants.EQUAL).append(IPInfoConstants.DEFAULT_TYPE_QP_VALUE);
			
			// Only keys that IPInfoOptionalQueryParam.isIntrinsic accepts are added; all other
			// keys are dropped from the request.
			if(ZAUtils.isValid(additionalRestParams)) {
				for(String key : additionalRestParams.keySet()) {
					if(IPInfoConstants.IPInfoOptionalQueryParam.isIntrinsic(key)) {
						queryStrBuilder.append(IPInfoConstants.AMPS).append(key).
						append(IPInfoConstants.EQUAL).append(URLEncoder.encode(additionalRestParams.get(key), StandardCharsets.UTF_8));
					}
				}
			}
			
			String ipinfo;
			// A ZAUtilsException raised here, for a bad domain, a connection error, a non-200
			// status or an empty body, leads to exactly one retry on the fallback domain. A
			// failure on the fallback domain propagates to the caller.
			try {
				StringBuilder urlBuilder = new StringBuilder();
				urlBuilder.append(getIPLocationURLFromDomain(provider.getIpLocationDomain()));
				urlBuilder.append(IPInfoConstants.QUERY).append(queryStrBuilder.toString());
				
				HttpURLConnection conn = provider.obtainConnectionObject(urlBuilder.toString());
				
				ipinfo = connectAndGet(conn, timeout);
			}
			catch(ZAUtilsException e) {
				LOGGER.log(Level.INFO, "API call failed when using ipLocationDomain ({0}). Now trying with fallback domain ({1})", new Object[] {provider.getIpLocationDomain(), provider.getFallbackIPLocationDomain()});
				StringBuilder urlBuilder = new StringBuilder();
				// Reuses the same query string, so only the host differs between the two attempts.
				urlBuilder.append(getIPLocationURLFromDomain(provider.getFallbackIPLocationDomain()));
				urlBuilder.append(IPInfoConstants.QUERY).append(queryStrBuilder.toString());
				
				HttpURLConnection conn = provider.obtainConnectionObject(urlBuilder.toString());
				
				ipinfo = connectAndGet(conn, timeout);
			}
			
			try {
				// Parsing the fresh response follows the same rules as a cache hit: unknown keys
				// are skipped and bad numbers raise GL004. Only a body that parses is cached.
				IPInfo parsed = new IPInfo.Builder().parse(ipinfo).build();
				// The cache result is only logged. A failed upsert does not stop the parsed
				// response from being returned.
				boolean result = provider.upsertIPInfoToCache(getCacheKey(ipAddr, additionalRestParams), ipinfo);
				if(result) {
					LOGGER.log(Level.FINE, "IPInfo cache upsert is successful.");
				}
				else {
					LOGGER.log(Level.FINE, "IPInfo cache upsert failed.");
				}
				return parsed;
			}
			catch (JSONException jsone) {
				throw new ZAUtilsException(GL004, jsone, "Couldn't parse IP info response string to JSON");
			}
		}
		
		private String getCacheKey(String ipAddr, Map<String, String> additionalRestParams) throws ZAUtilsException {
			if(!IPUtils.isValidIP(ipAddr)) {
				throw new ZAUtilsException(IP001, "Invalid IP passed.");
			}
			
			if(additionalRestParams != null && !additionalRestParams.isEmpty()) {
				StringBuilder cacheKeyBuilder = new StringBuilder(ipAddr);
				
				for(IPInfoConstants.IPInfoOptionalQueryParam qp : IPInfoConstants.IPInfoOptionalQueryParam.values()) {
					
					cacheKeyBuilder.append("-");
					
					String cacheKeyPart = additionalRestParams.get(qp.getQPName());
					
					if(cacheKeyPart != null) {
						cacheKeyBuilder.append(cacheKeyPart);
					}
				}
				return cacheKeyBuilder.toString();
			}
			
			return ipAddr;
		}
		
		/**
		 * Sends a GET request with the connect and read timeouts set, where 0 means the default. Only status
		 * 200 with a body that passes ZAUtils.isValid returns a value. Other statuses raise
		 * HTTP004 with the code, and an empty body raises GL005. The specific IOException
		 * subclasses are caught before IOException because Java requires subclasses to come first,
		 * and each maps to its own error code. A null connection raises GL006.
		 */
		private static String connectAndGet(final HttpURLConnection conn, final int timeout) throws ZAUtilsException {
			String result = null;
			if(conn != null) {
				try {
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(timeout == 0 ? DEFAULT_CONNECTION_TIMEOUT : timeout);
					conn.setReadTimeout(timeout == 0 ? DEFAULT_CONNECTION_TIMEOUT : timeout);
					conn.connect();

					int status = conn.getResponseCode();
					if(status == HttpURLConnection.HTTP_OK) {
						// The body is read from the connection's input stream. The null second
						// argument goes straight to Stream.readAsString.
						result = Stream.readAsString(conn.getInputStream(), null);
						if(ZAUtils.isValid(result)) {
							return result;
						}
						else {
							throw new ZAUtilsException(GL005, "Response not found.");
						}
					}
					else { 
						throw new ZAUtilsException(HTTP004, Integer.toString(status));
					}
				}
				catch (MalformedURLException mue) {
					throw new ZAUtilsException(HTTP001, mue, conn.getURL().toString());
				}
				catch (UnknownHostException uhe) {
					throw new ZAUtilsException(HTTP005, uhe, conn.getURL().toString());
				}
				catch (SocketTimeoutException ste) {
					throw new ZAUtilsException(HTTP006, ste, String.format("Timeout set --> %s milliseconds", timeout));
				}
				catch (IOException ioe) {
					throw new ZAUtilsException(HTTP003, ioe);
				}
			}
			else {
				throw new ZAUtilsException(GL006, "conn");
			}
		}
		
		private static String getIPLocationURLFromDomain(final String domain) throws ZAUtilsException {
			// A domain that fails ZAUtils.isValid raises GL005. Inside getIPInfo this triggers the
			// fallback retry when it happens for the primary domain.
			if(!ZAUtils.isValid(domain)) {
				throw new ZAUtilsException(GL005, "domain");
			}
			StringBuilder ipLocBuilder = new StringBuilder();
			ipLocBuilder.append("https://").append(domain).append("/getipinfo");
			return ipLocBuilder.toString();
		}
	}
}
