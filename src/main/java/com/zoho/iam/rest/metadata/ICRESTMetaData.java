/*
 * Builds a tree of REST resource descriptors from nested configuration maps, giving each node a
 * URL path template, compiled match patterns, a dotted unique name, an identifier-free hierarchy
 * string and access-control settings. The constructor computes a node's own values, including
 * those taken from its parent, before it recursively builds the children, because each child reads
 * them back through getters. Request URIs are tested with match against one or two compiled
 * patterns. Handler instances are created lazily per API URI by reflection, and that same creation
 * step records whether the handler declares authorize or handleSuccessHook, so the two flag
 * queries trigger creation before they read their sets.
 */
package com.zoho.iam.rest.metadata;

import com.zoho.iam.rest.ICRESTConfiguration;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.MetaRegister;
import com.zoho.iam.rest.authorization.AccessControlData;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.util.ICRESTUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class ICRESTMetaData {

	private static final Logger LOGGER = Logger.getLogger(ICRESTMetaData.class.getName());

	/**
	 * Replacement for each "/:name" segment found by COLON_IDENTIFIER_REGEX, so "/users/:uid"
	 * becomes "/users/([^/]+)", capturing one segment without slashes.
	 */
	private static final String IDENTIFIER_REGEX = "/([^/]+)";

	private static final String COLON_IDENTIFIER_REGEX = "(/:[^/]+)";
	
	public static final String HANDLERS_CLASS_SUFFIX = "Resource";

	private String resourceName;
	private String uniqueName;
	private String identifier;
	private String path;
	private boolean pathCustomized;
	private boolean downloadable;
	private boolean derivedResource;
	private boolean multipartResource;

	private List<ICRESTMetaData> subResources;
	private ICRESTMetaData root;
	private ICRESTMetaData parent;

	/**
	 * Holds one handler per API URI from getCurrentApiUri; it is a concurrent map because
	 * getRESTHandler reads it outside the synchronized block.
	 */
	private Map<String, ICRESTResourceHandler> restHandlerMap = new ConcurrentHashMap<String, ICRESTResourceHandler>();

	private ICRESTResourceHandler restHandler;
	/**
	 * Index 0 matches a single instance (the full path); index 1 exists only when there is an
	 * identifier and matches the collection path without the last "/:identifier".
	 */
	private Pattern[] patterns;

	private String simplePath;
	private String simpleCollectionPath;
	/**
	 * Parent hierarchy plus either the custom collection path or "/" and the resource name in its
	 * original case, e.g. "/Users/Groups".
	 */
	private String heirarchy;

	private Map<ICRESTConstants.Method, AccessControlData> accessControlMap;
	private boolean publicAPI = false;
	private List<String> fields;
	private List<String> searchFields;
	private List<String> includes;
	private List<String> allowedSortValues;
	
	// API URIs (base URI and version) whose handler declares authorize, or handleSuccessHook
	private Set<String> customAccessControlEnabled = ConcurrentHashMap.newKeySet();

	private Set<String> handleSuccessHookEnabled = ConcurrentHashMap.newKeySet();

	private boolean resourceExist;
	private List<String> modules;
	private String virtualIdentifier;

	public ICRESTMetaData(Map<String, Object> resourceData) {
		this(null, resourceData);
	}

	/**
	 * Boolean keys default to false except resource_exist, which defaults to true. Comma lists are
	 * split without trimming, so "a, b" yields "a" and " b".
	 */
	private ICRESTMetaData(ICRESTMetaData parentRMD, Map<String, Object> resourceData) {
		resourceName = (String) resourceData.get("resource_name");

		identifier = (String) resourceData.get("identifier");
		downloadable = resourceData.containsKey("downloadable") ? (Boolean) resourceData.get("downloadable") : false;
		derivedResource = resourceData.containsKey("derived") ? (Boolean) resourceData.get("derived") : false;
		multipartResource = resourceData.containsKey("multipart") ? (Boolean) resourceData.get("multipart") : false;

		fields = resourceData.containsKey("fields") ? new ArrayList<String>() : null;
		includes = resourceData.containsKey("include") ? new ArrayList<String>() : null;
		searchFields = resourceData.containsKey("search_fields") ? new ArrayList<String>() : null;

		// Unlike the other lists, this one is the fixed-size list from Arrays.asList and is not
		// copied into an ArrayList.
		allowedSortValues = resourceData.containsKey("sort") ?
				Arrays.asList(resourceData.get("sort").toString().split(",")) : null;

		resourceExist = resourceData.containsKey("resource_exist") ? (Boolean) resourceData.get("resource_exist") : true;
		modules = resourceData.containsKey("modules") ? new ArrayList<String>() : null;
		virtualIdentifier = resourceData.containsKey("virtual_identifier") ? (String) resourceData.get("virtual_identifier") : null;

		if (fields != null) {
			fields.addAll(Arrays.asList(resourceData.get("fields").toString().split(",")));
		}
		if (includes != null) {
			includes.addAll(Arrays.asList(resourceData.get("include").toString().split(",")));
		}
		if (searchFields != null) {
			searchFields.addAll(Arrays.asList(resourceData.get("search_fields").toString().split(",")));
		}
		if (modules != null) {
			modules.addAll(Arrays.asList(resourceData.get("modules").toString().split(",")));
		}

		parent = parentRMD;
		root = (parentRMD != null) ? parentRMD.getRootResource() : this;

		boolean hasParent = parentRMD != null;
		boolean hasIdentifier = identifier != null;
		
		// A child inherits the parent's virtual identifier whenever the parent has one, and that
		// value overrides the child's own setting.
		virtualIdentifier = hasParent ? (parentRMD.getVirtualIdentifier() != null ? parentRMD.getVirtualIdentifier() : virtualIdentifier) : virtualIdentifier;

		String fullName = resourceName;
		String lResourceName = resourceName.toLowerCase();

		StringBuilder pathSB = new StringBuilder();

		if (resourceData.containsKey("path")) {// Path is customized
			pathCustomized = true;

			pathSB.append(resourceData.get("path"));

			// A custom path containing any ':' is taken to already carry an identifier; otherwise
			// "/:" and the identifier are appended.
			if (hasIdentifier && pathSB.indexOf(":") == -1) {
				// Identifier is missing in the customized path. Auto append the
				// identifier.

				pathSB.append("/:").append(identifier);
				LOGGER.log(Level.INFO, "Identifier is missing in the customized path. Identifier Auto Appended. Resoure : {0}, Path : {1}", new Object[] {resourceName, pathSB});
			}
		} else {
			// Default path uses the lowercased name, e.g. resource "Users" with identifier "uid"
			// gives "/users/:uid".
			pathSB.append('/').append(lResourceName);
			if (hasIdentifier) {
				pathSB.append("/:").append(identifier);
			}
		}

		// Identifier included path without parent(if it is not child of any resource)
		simplePath = pathSB.toString();
		// The collection path drops the last "/:..." segment, e.g. "/users/:uid" becomes "/users".
		// Without an identifier it equals the simple path, even when a custom path contains a
		// colon.
		int collIdx = simplePath.lastIndexOf("/:");

		if (hasIdentifier && collIdx != -1) {
			simpleCollectionPath = simplePath.substring(0, collIdx);
		} else {
			simpleCollectionPath = simplePath;
		}

		// The parent prefix is added only after the simple paths are fixed, so they never hold
		// parent segments. Example: parent "/users/:uid" and child "/groups/:gid" give
		// "/users/:uid/groups/:gid" and the unique name "Users.Groups".
		if (hasParent) {
			pathSB.insert(0, parentRMD.getPath());
			fullName = parentRMD.getUniqueName() + '.' + fullName;
		}

		path = pathSB.toString();
		uniqueName = fullName;

		// Must run after path is assigned, since both patterns are built from getPath().
		computeRegex();

		StringBuilder heirarchySB = new StringBuilder();// heirarchy without any identifier
		if (hasParent) {
			heirarchySB.append(parentRMD.getHeirarchy());
		}

		if (pathCustomized) {
			heirarchySB.append(simpleCollectionPath);
		} else {
			heirarchySB.append('/').append(resourceName);
		}

		heirarchy = heirarchySB.toString();

		// Load Sub-Resources
		if (resourceData.containsKey("resources")) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> subResourcesList = (List<Map<String, Object>>) resourceData.get("resources");
			subResources = new ArrayList<ICRESTMetaData>(subResourcesList.size());

			for (Map<String, Object> resourceMap : subResourcesList) {
				subResources.add(new ICRESTMetaData(this, resourceMap));
			}
		}

		if (resourceData.containsKey("access_control")) {
			Object acObj = resourceData.get("access_control");

			// Only a Boolean false makes the resource public; any other value is cast to a map of
			// HTTP method name to settings.
			if (acObj instanceof Boolean && !(Boolean) acObj) {
				publicAPI = true;
			} else {
				accessControlMap = getAccessControlDataMap(resourceName, (Map<String, Map<String, Object>>) acObj);
			}
		}
	}

	/**
	 * Example: "/users/:uid/groups/:gid" gives "^/users/([^/]+)/groups/([^/]+)$" and, for the
	 * collection, "^/users/([^/]+)/groups$".
	 */
	private void computeRegex() {
		Pattern[] arr = new Pattern[hasIdentifier() ? 2 : 1];
		arr[0] = Pattern.compile("^" + getPath().replaceAll(COLON_IDENTIFIER_REGEX, IDENTIFIER_REGEX) + "$");

		if (hasIdentifier()) {
			String multiPath = getPath();
			multiPath = multiPath.substring(0, multiPath.lastIndexOf("/:"));// path...minus ":identifier"

			arr[1] = Pattern.compile("^" + multiPath.replaceAll(COLON_IDENTIFIER_REGEX, IDENTIFIER_REGEX) + "$");
		}

		patterns = arr;
	}

	public boolean match(String uri) {
		for (Pattern pattern : patterns) {
			if (pattern.matcher(uri).matches()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the collection pattern only when an identifier exists and instance is false;
	 * otherwise returns the instance pattern at index 0.
	 */
	public Pattern getMatcherPattern(boolean instance) {
		int idx = 0;

		if (hasIdentifier() && !instance) {
			idx = 1;
		}

		return patterns[idx];
	}

	public String getResourceName() {
		return resourceName;
	}

	public boolean hasIdentifier() {
		return identifier != null;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getSimpleCollectionPath() {
		return simpleCollectionPath;
	}

	public String getSimplePath() {
		return simplePath;
	}

	public boolean isPathCustomized() {
		return pathCustomized;
	}

	public String getPath() {
		return path;
	}

	public String getHeirarchy() {
		return heirarchy;
	}

	public List<String> getIncludes() {
		return includes;
	}

	/**
	 * "total_count" is accepted as an include even when no include list is configured.
	 */
	public boolean isAllowedToInclude(String value) {
		return (includes != null && includes.contains(value)) || getDefaultIncludes().contains(value);
	}

	public boolean isAllowedField(String value) {
		return (fields != null && fields.contains(value)) || getDefaultFields().contains(value);
	}
	
	/**
	 * Unlike fields and includes, modules have no default entries, so an unconfigured list allows
	 * nothing.
	 */
	public boolean isAllowedModule(String value) {
		return (modules != null && modules.contains(value));
	}

	public List<String> getFields() {
		return fields;
	}

	public List<String> getSortedValues() {
		return allowedSortValues;
	}
	
	public boolean isAllowedSearchField(String field) {
		return searchFields != null && searchFields.contains(field);
	}

	public boolean isAllowedSortValue(String sortBy) {
		return allowedSortValues != null && allowedSortValues.contains(sortBy);
	}

	public boolean isDownloadable() {
		return downloadable;
	}

	public boolean isDerivedResource() {
		return derivedResource;
	}

	public boolean isMultipartResource() {
		return multipartResource;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public boolean hasParent() {
		return parent != null;
	}

	public ICRESTMetaData getParent() {
		return parent;
	}

	public ICRESTMetaData getRootResource() {
		return root;
	}

	public String getVirtualIdentifier() {
		return virtualIdentifier;
	}

	public boolean hasVirtualIdentifier() {
		return virtualIdentifier != null;
	}

	public boolean hasSubResources() {
		return subResources != null;
	}

	public List<ICRESTMetaData> getSubResources() {
		return subResources;
	}

	public AccessControlData getAccessControlData(ICRESTConstants.Method httpMethod) {
		return (accessControlMap != null) ? accessControlMap.get(httpMethod) : null;
	}
	
	/**
	 * Forces handler creation for this API URI first, because the flag set is filled only during
	 * creation. If creation fails, no flag is recorded and the result is false.
	 */
	public boolean isCustomAccessControlEnabled(ICRESTUri restUri) {
		String currentAPIURI = restUri.getCurrentApiUri();

		if(!restHandlerMap.containsKey(currentAPIURI)) {
			// Call getRESTHandler to initialize the instance
			getRESTHandler(restUri);
		}

		return customAccessControlEnabled.contains(currentAPIURI);
	}
	
	public boolean isHandleSuccessHookEnabled(ICRESTUri restUri) {
		String currentAPIURI = restUri.getCurrentApiUri();

		if(!restHandlerMap.containsKey(currentAPIURI)) {
			// Call getRESTHandler to initialize the instance
			getRESTHandler(restUri);
		}

		return handleSuccessHookEnabled.contains(currentAPIURI);
	}

	public boolean isPublicAPI() {
		return publicAPI;
	}

	public boolean isResourceExist() {
		return resourceExist;
	}

	/**
	 * Double-checked creation: the lock is the interned resource name, so nodes sharing a resource
	 * name serialize on it. If instantiation throws, the exception is logged, no entry is stored
	 * and null is returned, and the next call tries again.
	 */
	public ICRESTResourceHandler getRESTHandler(final ICRESTUri restUri) {
		String currentAPIURI = restUri.getCurrentApiUri();

		if(!restHandlerMap.containsKey(currentAPIURI)) {
			synchronized (resourceName.intern()) {
				if(!restHandlerMap.containsKey(currentAPIURI)) {
					try {
						restHandler = (ICRESTResourceHandler) ICRESTUtil.getClass(getHandlerClassName(restUri)).newInstance();
						restHandlerMap.put(currentAPIURI, restHandler);

						// Setting the customAccessControlEnabled and successHookEnabled variable only at the time of Instance creation.
						try {
							// getDeclaredMethod sees only methods declared on the handler class
							// itself, not inherited ones; when the method is absent, the
							// NoSuchMethodException below clears the flag.
							Method m = restHandler.getClass().getDeclaredMethod("authorize", ICRESTUri.class, ICRESTConstants.Method.class, ICRESTRepresentation.class);

							if(m != null) {// Custom Access Control is enabled.
								// This exception reaches the outer catch and is only logged; the
								// handler was already put into restHandlerMap, so it is still
								// returned, with the flag not added.
								if(hasParent()) {
									throw new RuntimeException("Custom Access Control is allowed only for Root Resource. Resource Name : "+getHeirarchy());
								}

								customAccessControlEnabled.add(currentAPIURI);
							}
						} catch(NoSuchMethodException e) {
							customAccessControlEnabled.remove(currentAPIURI);
						}

						try {
							Method m = restHandler.getClass().getDeclaredMethod("handleSuccessHook", ICRESTUri.class, ICRESTConstants.Method.class);

							if(m != null) {// Success hook is enabled.
								if(hasParent()) {
									throw new RuntimeException("Custom Access Control is allowed only for Root Resource. Resource Name : "+getHeirarchy());
								}

								handleSuccessHookEnabled.add(currentAPIURI);
							}
						} catch(NoSuchMethodException e) {
							handleSuccessHookEnabled.remove(currentAPIURI);
						}

						LOGGER.log(Level.INFO, "Instance for RESTHandler created of the resource : {0}, Handler Class : {1}", new Object[] {resourceName, restHandler});
					} catch (Exception e) {
						LOGGER.log(Level.WARNING, null, e);
					}
				}
			}
		}

		return restHandlerMap.get(currentAPIURI);
	}

	/**
	 * Package comes from the version entry matching the request, extended with the parent path.
	 * Example: package "p.v1" and parent "/users/:uid" give "users", so child "Groups" becomes
	 * "p.v1.users.GroupsResource", or "p.v1.users.UsersGroupsResource" if the child is derived.
	 */
	private String getHandlerClassName(ICRESTUri restUri) {
		ICRESTMetaData parentRMD = getParent();

		String handlerPackage = null;

		MetaRegister register = ICRESTConfiguration.getRegisterMetaData(restUri.getCurrentBaseURI());
		String reqVersion = restUri.getCurrentVersion();

		for(MetaRegister.ICRESTversion ver : register.getVersions()) {
			if(reqVersion.equals(ver.getVersion())) {
				handlerPackage = ver.getPackage();
				break;
			}
		}

		String parentPath = "";// Not null

		if(parentRMD != null) {
			parentPath = parentRMD.getPath().replaceAll(COLON_IDENTIFIER_REGEX, "");// Remove symbols of identifier
		}

		// Adds all but the last segment of a custom collection path, e.g. "/admin/users" adds
		// "/admin"; a single-segment path like "/users" adds the empty string.
		if(isPathCustomized() && getSimpleCollectionPath().contains("/")) {
			String simplePath = getSimpleCollectionPath();// Fetch till the last '/' (excluded)

			parentPath += simplePath.substring(0, simplePath.lastIndexOf('/'));
		}

		if(!parentPath.isEmpty()) {
			String hierarchy = ICRESTUtil.trim_slash(parentPath);// Trim the leading slash
			handlerPackage = handlerPackage+"."+hierarchy.replace('/', '.');
		}

		String className = getResourceName();

		if(this.isDerivedResource() && parentRMD != null) {// Resource is derived from its parent
			className = parentRMD.getResourceName()+className;
		}

		return new StringBuilder(handlerPackage).append(".").append(className).append(HANDLERS_CLASS_SUFFIX).toString();
	}

	/**
	 * Keys are HTTP method names matched case-insensitively through toUpperCase; a name that is
	 * not a Method constant makes valueOf throw IllegalArgumentException.
	 */
	public static Map<ICRESTConstants.Method, AccessControlData> getAccessControlDataMap(String resourceName, Map<String, Map<String, Object>> acConfigMap) {
		Map<ICRESTConstants.Method, AccessControlData> map = new HashMap<ICRESTConstants.Method, AccessControlData>(acConfigMap.size());

		for (Map.Entry<String, Map<String, Object> > e : acConfigMap.entrySet()) {
			ICRESTConstants.Method method = ICRESTConstants.Method.valueOf(e.getKey().toUpperCase());
			map.put(method, new AccessControlData(resourceName, method, e.getValue()));
		}

		return map;
	}

	/**
	 * Lazily created on first use; both lists hold only "total_count".
	 */
	private static List<String> defaultIncludesList;
	private static List<String> defaultFieldsList;
	
	private static List<String> getDefaultIncludes() {
		if(defaultIncludesList == null) {
			defaultIncludesList = Arrays.asList(new String[] {"total_count"});
		}
		
		return defaultIncludesList;
	}
	
	private static List<String> getDefaultFields() {
		if(defaultFieldsList == null) {
			defaultFieldsList = Arrays.asList(new String[] {"total_count"});
		}
		
		return defaultFieldsList;
	}
}
