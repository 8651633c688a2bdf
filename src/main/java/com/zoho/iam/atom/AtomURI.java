package com.zoho.iam.atom;

import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to parse and analyze the atom URI and it will provide access to 
 * various component of the atom URI such as domainName , apiType etc.,
 */
public class AtomURI {

	
	
	private static final Logger LOGGER = Logger.getLogger(AtomURI.class.getName());
	/**
	 * Defines the constant for the resource name - user
	 */
	public static final String USER = "user";
	
	/**
	 * Defines the constant for the resource name - unique user id
	 */
	public static final String USERUNIQUEID =  "user-id";
	
	
	/**
	 * Defines the constant for the resource name - group
	 */
	public static final String GROUP = "group";

	/**
	 * Defines the constant for the resource name - groupmember
	 */
	public static final String GROUP_MEMBER = "groupmember";
	
	/**
	 * Defines the constant for the resource name - org
	 */
	public static final String ORG = "org";
	
	/**
	 * Defines the constant for the resource name - org-location
	 */
	public static final String ORG_LOCATION = "org-location";
	
	/**
	 * Defines the constant for the resource name - org-domain
	 */
	public static final String ORG_DOMAIN = "org-domain";
	
	
	/**
	 * Defines the constant for the resource name - unique org id
	 */
	public static final String ORGUNIQUEID = "org-id";

	private String apiService = APIConstants.SERVICE_NAME;
	
	private String apiType = APIConstants.ATOM_API_CONTEXT;
	
	private String apiVersion = APIConstants.ATOM_API_VERSION;

	private String domainName = null;

	private String apiQueryType = null;

	private String uniqueId = null;

	private String authorizationHeader = null;

	private String remoteIp = null;

	
	private String parentResource = null;

	
	private String parentUniqueId = null;
	
	
	private long ZOID = 1L;

	public AtomURI() {
	// do nothing 
	}
	
	public AtomURI(String URI) {
		this(URI,null);
	}
				
	public AtomURI(String URI, String authorizationHeader) {
		String[]  splits = URI.split("/");		
		
			this.apiService = splits[1];
			this.apiType = splits[2];
			this.apiVersion = splits[3];
			this.domainName = splits[4];			
			if(splits.length>5) {				
				this.apiQueryType = splits[5];
			}			
			if(splits.length>6) {				
				this.uniqueId = splits[6];
			}		
			
			if(splits.length>7) {
				// a nested resource: the earlier resource and its id become the parent
				this.parentResource = this.apiQueryType;
				this.apiQueryType = splits[7];
				this.parentUniqueId = this.uniqueId;
				this.uniqueId = null;
			}
			if(splits.length>8) {
				this.uniqueId = splits[8];
			}
			this.parentUniqueId = decode(this.parentUniqueId);
			this.uniqueId = decode(this.uniqueId);
			this.authorizationHeader = authorizationHeader;
	}
	
	/**
	 * Returns the name of the service for which the request is recieved. 
	 * @return
	 */
	public String getApiService() {
		return apiService;
	}
	
	
	/**
	 * Sets the service name for which the request must be processed.
	 * @param apiService
	 */
	public void setApiService(String apiService) {
		this.apiService = apiService;
	}
	
	/**
	 * Returns the type of the service request.
	 * Example : - /accounts/feeds.../ - then the apiType will be "feeds"
	 * @return
	 */
	public String getApiType() {
		return apiType;
	}

	/**
	 * Sets the type of the service.
	 * @param apiType
	 */
	public void setApiType(String apiType) {
		this.apiType = apiType;
	}

	/**
	 * Returns the version of the API eg., /accounts/feeds/v1/... - here the version will be "v1".
	 * @return
	 */
	public String getApiVersion() {
		return apiVersion;
	}
	
	/**
	 * Sets the version of the API.
	 * @param apiversion
	 */
	public void setApiVersion(String apiversion){
		this.apiVersion = apiversion;
	}
	
	/**
	 * Returns the Domain name of the user. 
	 * Example - /accounts/feeds/v1/<domain-name>/user/...
	 * @return
	 */
	public String getDomainName() {
		return domainName;
	}
	
	/**
	 * Sets the domain name. 
	 * @param domainName - domain name.
	 */
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	
	/**
	 * Returns the API query type. 
	 * For example if the API is /accounts/feeds/v1/<domain-name>/user/... then the 
	 * queryType will be "user". 
	 * @return
	 */
	public String getApiQueryType() {
		return apiQueryType;
	}
	
	/** 
	 * Sets the query type.
	 * @param apiQueryType - queryType
	 */
	public void setApiQueryType(String apiQueryType) {
		this.apiQueryType = apiQueryType;
	}
	
	
	/**
	 * Returns the unique identifier which is part of the atom URI, URL-decoded.
	 * 
	 * Example : /accounts/feeds/v1/<domain-name>/user/<unique-id>
	 * @return
	 */
	public String getUniqueId() {
		return uniqueId;
	}
	
	/**
	 * Sets the unique identifier for the service. 
	 * @param uniqueId - the unique identifier of the service.
	 */
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	
	/**
	 * Returns the Token ID which is used to authorize the request.
	 * @return
	 */
	public String getAuthorizationHeader() {
		return authorizationHeader;
	}
	
	/**
	 * Sets the authorization header.
	 * @param authorizationHeader
	 */
	public void setAuthorizationHeader(String authorizationHeader) {
		this.authorizationHeader = authorizationHeader;
	}
	
	/**
	 * Sets the IP address of the remote service.
	 * @param ipaddress
	 */
	public void setRemoteIP(String ipaddress) {
		this.remoteIp = ipaddress;
	}
	
	/**
	 * Returns the IP address of the method requesting the service.
	 * @return
	 */
	public String getRemoteIP() {
		return this.remoteIp;
	}
	
	/**
	 * Sets the ZOID of the service
	 * @param ZOID
	 */
	public void setZOID(long ZOID) {
		this.ZOID =  ZOID;
	}	
	
	/**
	 * Returns the ZOID of the service.
	 * @return
	 */
	public long getZOID() {
		return this.ZOID;
	}
	
	
	/**
	 * Returns the name of the parent resource. For example -  
	 * /accounts/feeds/v1/<domainName>/user/<uniqueId>/groups and hence the
	 * parent resource name will be "user"
	 * @return
	 */
	public String getParentResource() {
		return this.parentResource;
	}
	
	
	/**
	 * Sets the name of the parent resource.
	 * @param subResource
	 */
	public void setParentResource(String subResource) {
		this.parentResource = subResource;
	}
	
	
	/**
	 * Returns the unique identifier of the parent resource. for example 
	 * /accounts/feeds/v1/<domainName>/user/<parent-uniqueId>/groups/<child-uniqueId>.
	 * In this case the parentUniqueId will be <parent-uniqueId>
	 * @return
	 */
	public String getParentUniqueId() {
		return this.parentUniqueId;
	}
	
	
	/**
	 * Sets the unqiue id.
	 * @param subResourceUniqueId
	 */
	public void setParentUniqueId(String subResourceUniqueId) {
		this.parentUniqueId = subResourceUniqueId;
	}
	
		
	public static String decode(String value) {
		try {
			return value == null ? null : URLDecoder.decode(value, "UTF-8");
		} catch (Exception ex) {	
			LOGGER.log(Level.WARNING, null, ex);
		}
		return value;
	}
	
}
