/*
 * String constants for the XML namespace URIs and their prefixes, which Feed and Entry use to
 * build and read Atom XML, and for the URL path segments that AtomURI starts with as defaults.
 */
package com.zoho.iam.atom;

public class APIConstants {
	
	public static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
	
	public static final String ATOM_NAMESPACE_PREFIX = "atom";
	
	public static final String ZB_NAMESPACE = "http://schemas.api.zoho.com/accounts/v1";
	
	public static final String ZB_NAMESPACE_PREFIX = "zb";
	
	public static final String OPEN_SEARCH_NAMESPACE = "http://a9.com/-/spec/opensearchrss/1.0/";
	
	public static final String OPEN_SEARCH_NAMESPACE_PREFIX = "openSearch";
	
	/**
	 * Service, context and version are the first three segments of a feed path such as
	 * /accounts/feeds/v1/<domain>.
	 */
	public static final String SERVICE_NAME = "accounts";
	
	public static final String ATOM_API_VERSION = "v1";
	
	public static final String ATOM_API_CONTEXT = "feeds";
	
	public static final String ATOM_API_USER = "user";
	
	public static final String ATOM_API_GROUP = "group";
	
	public static final String ATOM_API_GROUP_MEMBER = "groupmember";
	
	public static final String ATOM_API_ORG = "org";
	
	public static final String ATOM_API_USER_ID = "user-id";
	
}
