/*
 * Parses a REST path into resource identifiers and a URI type, using the metadata resolved for it,
 * and carries query options and request context that chained setters fill in. Construction only
 * goes through getInstance or setPath, which first look up the MetaRegister for the base URI. The
 * verb methods COUNT, GET, GETS, DELETE, POST and PUT pass this object to ICRESTAdapter.processAPI
 * and turn an error representation into an ICRESTException through throwErrors. A per-thread
 * server URL is held statically and is kept out of toURIString. The base and prefix URI lists are
 * normalised once, when the class loads.
 */
package com.zoho.iam.rest;

import com.zoho.iam.rest.authorization.ICRESTAuthHeader;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.metadata.ICRESTMetaData;
import com.zoho.iam.rest.metadata.ICRESTMetaDataResolver;
import com.zoho.iam.rest.representation.ICRESTErrorObject;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam.rest.util.ICRESTUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ICRESTUri {
	
	private static final Logger LOGGER = Logger.getLogger(ICRESTUri.class.getName());

	/**
	 * Both lists are built during class initialisation from ICRESTConfiguration, so that
	 * configuration must be readable when this class first loads; each entry gets a leading and a
	 * trailing slash.
	 */
	public static final List<String> BASE_URI_LIST = getBaseURIList();
	public static final List<String> PREFIX_URI_LIST = getPrefixUriList();
	
	/**
	 * INSTANCE means the path ends in an identifier and COLLECTION means it does not; the
	 * constructor moves to a MULTI_ type when one path segment holds comma-separated identifiers.
	 */
	public enum Type{INSTANCE, MULTI_IDENTIFIER, MULTI_PARENT_IDENTIFIER, COLLECTION};
	
	public enum Header{
		
		/**
		 * isPostAndGet reads this header and is true only for the exact value "true".
		 */
		POST_AND_GET("X-Post-And-Get");
		private final String headerName;

		private Header(String headerName) {
			this.headerName = headerName;
		}

		public String getHeaderName() {
			return headerName;
		}
	}
	
	//Server Specific Variables, which should not be shown in toURI();
	private static ThreadLocal<String> currentRESTServerURL = new ThreadLocal<String>();
	
	/**
	 * version and baseURI only feed getCurrentApiUri; uri is the normalised path given to the
	 * constructor.
	 */
	private String version;
	private String baseURI;
	private String uri;
	private ICRESTMetaData rmd;
	
	//Query Parameters
	private List<String> includes;
	private List<String> fields;
	private List<String> searchFields;
	private Map<String, String> filters;
	private Map<String, Object> attributes;
	/**
	 * Kept across copies by copyQueryString along with the other query settings.
	 */
	private ICRESTConstants.Comparator searchComparator = ICRESTConstants.Comparator.CONTAINS;
	
	private String sortBy;
	private boolean asc = true;
	/**
	 * Defaults give page 1 of 100 items; startIndex -1 means unset, so getStartIndex derives it
	 * from page and perPage.
	 */
	private int page = 1;
	private int startIndex = -1;
	private int perPage = 100;
	private String searchValue = null;
	private String module = null;
	
	private Type type;
	
	/**
	 * Keys are lower-cased resource names; a value is a String id, or a String[] for the one
	 * resource that had comma-separated ids.
	 */
	private Map<String, Object> resources;
	private Map<String,String> headers;
	
	private ICRESTRepresentation rr;
	private ICRESTAuthHeader authHeader;
	private String remoteIp;
	private String userAgent;
	private boolean isDirectExternalRequest;
	
	private MetaRegister metaReg;
	
	/**
	 * The path is normalised first, so "users/" becomes "/users"; uri must not be null.
	 */
	private ICRESTUri(String uri, String baseURI, MetaRegister mr) {

		if (!uri.startsWith("/")) {
			uri = "/" + uri;
		}
		//Remove Last '/'
		if (uri.endsWith("/")) {
			uri = uri.substring(0, uri.length() - 1);
		}

		// A null result means no metadata matches this path, which is reported as
		// IllegalArgumentException.
		rmd = ICRESTMetaDataResolver.resolve(uri, baseURI);
		
		if(rmd == null) {
			throw new IllegalArgumentException("Invalid URI given "+uri);
		}
		
		this.uri = uri;
		this.baseURI = baseURI;
		// May be upgraded to a MULTI_ type below once the identifiers have been read.
		this.type = rmd.hasIdentifier() && !uri.endsWith(rmd.getSimpleCollectionPath()) ? Type.INSTANCE : Type.COLLECTION;
		boolean isVirtualIdentifier = rmd.hasVirtualIdentifier();
		this.metaReg = mr;
		
		resources = new HashMap<String, Object>();
		
		boolean instance = type == Type.INSTANCE;
		String multiResource = null;
		// A top-level collection has no identifiers to capture, so resources stays empty for it.
		if (rmd.hasParent() || instance) {
			Pattern pattern = rmd.getMatcherPattern(instance);
			Matcher matcher = pattern.matcher(uri);
			if (!matcher.matches()) {
				StringBuilder errorMessage = new StringBuilder("Invalid Pattern Matcher. URI : ").append(uri);
				errorMessage.append(", Pattern : ").append(pattern);
				throw new RuntimeException(errorMessage.toString());
			}
			// Each dot-separated part of the unique name pairs with capture group i, in order; the
			// loop stops when the groups run out, as for a collection under a parent, which has
			// one group fewer than names.
			String[] arr = rmd.getUniqueName().split("\\.");
			// j moves in step with i, so ids.get(j) is the path placeholder for the same segment
			// that group i captured.
			List<String> ids = getIdFromPath(rmd.getPath());
			int i = 0,j = 0;
			for (String resource : arr) {
				i++;
				if (i > matcher.groupCount()) {
					break;
				}
				resource = resource.toLowerCase();
				
				String nodeIdentifier = matcher.group(i);
				// A comma marks several ids, stored as an array; only one resource per path may
				// carry them, and a second one throws.
				if (nodeIdentifier.contains(",")) {
					if(multiResource == null) {
						multiResource = resource;
						resources.put(resource, nodeIdentifier.split(","));
					}
					else {
						StringBuilder errorMessage = new StringBuilder("More than one resource has multiple identifiers. Resource : ").append(multiResource);
						errorMessage.append(", Another Resource : ").append(resource);
						throw new IllegalArgumentException(errorMessage.toString());
					}
				} else {
					// When the segment equals the configured virtual identifier, the handler maps
					// the placeholder name to a real id; a null or empty answer throws instead of
					// keeping the placeholder.
					if(isVirtualIdentifier && nodeIdentifier.equals(rmd.getVirtualIdentifier())) {
						String id = getICRESTHandler().getNodeIdentifier(ids.get(j));
						if(id != null && !id.isEmpty()) {
							nodeIdentifier = id;
						} else {
							StringBuilder errorMessage = new StringBuilder("This Uri is configured for virtual identifier. URI : ").append(uri);
							errorMessage.append(", configured name doesn't have the valid value : ").append(id);
							throw new RuntimeException(errorMessage.toString());
						}
					}
					resources.put(resource, nodeIdentifier);
				}
				j++;
			}
		}
		
		// The multi-valued resource must be the requested resource itself (MULTI_IDENTIFIER) or
		// its direct parent (MULTI_PARENT_IDENTIFIER); any other ancestor is rejected.
		if(multiResource != null) {
			boolean isSelfMultiple = multiResource.equalsIgnoreCase(rmd.getResourceName());
			if(isSelfMultiple || (rmd.hasParent() && rmd.getParent().getResourceName().equalsIgnoreCase(multiResource))) {
				type = isSelfMultiple ? Type.MULTI_IDENTIFIER : Type.MULTI_PARENT_IDENTIFIER;
			} else {
				throw new IllegalArgumentException("Either Request Resource or its Parent should be multivalued. Resource : "+multiResource);
			}
		}
	}

	/**
	 * Keeps every odd-indexed segment minus its first character, so "/a/xa/b/xb" splits into [a,
	 * xa, b, xb] and yields [a, b].
	 */
	public List<String> getIdFromPath(String path) {
		path = path.startsWith("/") ? path.substring(1) : path;
		String[] segments = path.split("/");
		List<String> ids = new ArrayList<>();
		int i = 0;
		for(String s : segments) {
			if(i++ % 2 == 1) {
				ids.add(s.substring(1));
			}
		}
		return ids;
	}
	
	/**
	 * Uses form encoding, so a space becomes '+'; if UTF-8 were unsupported it logs and hands back
	 * the input unchanged.
	 */
	public String encodeURI(String uri) {
		try {
			return URLEncoder.encode(uri, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return uri;
	}

	/**
	 * If total_count is not already requested it is added for this call and removed after
	 * processAPI returns, so the caller's field list looks as it did before.
	 */
	public long COUNT() throws ICRESTException {
		boolean counted = isCount();
		if(!counted) fields("total_count");
		ICRESTRepresentation representation = ICRESTAdapter.processAPI(this,
				ICRESTConstants.Method.GET, null);
		if(!counted) fields.remove("total_count");
		throwErrors(representation, true);
		return representation.getTotalCount();
	}

	/**
	 * 404 is not raised here because ignore404 is true; the first resource object of the response
	 * is returned.
	 */
	public ResourceObject GET() throws ICRESTException {
		ICRESTRepresentation representation = ICRESTAdapter.processAPI(this,
				ICRESTConstants.Method.GET, null);
		throwErrors(representation, true);
		return representation.getResourceObject(0);
	}

	/**
	 * Same request as GET, but returns every resource object in the response.
	 */
	public List<ResourceObject> GETS() throws ICRESTException {
		ICRESTRepresentation representation = ICRESTAdapter.processAPI(this,
				ICRESTConstants.Method.GET, null);
		throwErrors(representation, true);
		return representation.getResourceObjects();
	}

	/**
	 * Returns true only when the response status is NO_CONTENT; other statuses that are not errors
	 * return false.
	 */
	public boolean DELETE() throws ICRESTException {
		ICRESTRepresentation representation = ICRESTAdapter.processAPI(this,
				ICRESTConstants.Method.DELETE, null);
		throwErrors(representation, true);
		return representation.getStatusCode() == ICRESTConstants.StatusCode.NO_CONTENT;
	}

	/**
	 * A null ro sends no body; ignore404 is false, so a 404 is raised, and the first result is
	 * cast to WriteResourceObject.
	 */
	public WriteResourceObject POST(ResourceObject ro) throws ICRESTException {
		ICRESTRepresentation restRepresentation = null;
		if (ro != null) {
			restRepresentation = new ICRESTRepresentation(getRMD().getResourceName())
					.addResourceObject(ro);
		}
		restRepresentation = ICRESTAdapter.processAPI(this,
				ICRESTConstants.Method.POST, restRepresentation);
		throwErrors(restRepresentation, false);
		return (WriteResourceObject) restRepresentation.getResourceObjects().get(0);
	}

	/**
	 * Every input object goes into one representation flagged as a multi-operation, and each
	 * result is cast to WriteResourceObject in response order.
	 */
	public List<WriteResourceObject> POST(List<ResourceObject> resourceObjects) throws ICRESTException {
		ICRESTRepresentation restRepresentation = null;
		if (resourceObjects != null) {
			restRepresentation = new ICRESTRepresentation(getRMD().getResourceName());
			
			for(ResourceObject resourceObject : resourceObjects) {
				restRepresentation.addResourceObject(resourceObject);
			}
			restRepresentation.setMultiOperation(true);
		}
		restRepresentation = ICRESTAdapter.processAPI(this,
				ICRESTConstants.Method.POST, restRepresentation);
		throwErrors(restRepresentation, false);
		
		List<ResourceObject> outputResourceObjects = restRepresentation.getResourceObjects();
		List<WriteResourceObject> output = new ArrayList<> (outputResourceObjects.size());
		for(ResourceObject resourceObject : outputResourceObjects) {
			output.add((WriteResourceObject) resourceObject);
		}
		
		return output;
	}

	/**
	 * Same flow as single POST, sent with the PUT method.
	 */
	public WriteResourceObject PUT(ResourceObject resourceObject) throws ICRESTException{

		ICRESTRepresentation restRepresentation = null;

		if (resourceObject != null) {
			restRepresentation = new ICRESTRepresentation(getRMD().getResourceName())
					.addResourceObject(resourceObject);
		}
		restRepresentation = ICRESTAdapter.processAPI(this,
				ICRESTConstants.Method.PUT, restRepresentation);
		throwErrors(restRepresentation, false);
		return (WriteResourceObject) restRepresentation.getResourceObjects().get(0);
	}

	/**
	 * Only the first error is reported; when the representation gives no error list, a
	 * GENERAL_ERROR is added so there is always one to throw.
	 */
	private void throwErrors(ICRESTRepresentation representation, boolean ignore404)
			throws ICRESTException {
		if (representation.isError(ignore404)) {
			List<ICRESTErrorObject> errors = representation.getErrors();
			if(errors == null){
				representation.addError(new ICRESTErrorObject(ICRESTErrorCode.GENERAL_ERROR));
				errors = representation.getErrors();
			}
			ICRESTErrorObject errorObject = errors.get(0);
			// An exception attached to the error object takes precedence over building one from
			// its code.
			if(errorObject.getRESTException() != null) {
				throw errorObject.getRESTException();
			}
			
			//The error code is sent as the message
			throw new ICRESTException(ICRESTErrorCode.valueOf(errorObject.getErrorCode().toUpperCase()));
		}
	}

	/**
	 * Reverses form encoding, so '+' becomes a space; if UTF-8 were unsupported it logs and
	 * returns the input unchanged.
	 */
	public String decodeURI(String uri) {
		try {
			return URLDecoder.decode(uri, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return uri;
	}

	public static ICRESTUri getInstance(String uri, String baseURI) {
		MetaRegister mr = ICRESTConfiguration.getRegisterMetaData(baseURI);
		return new ICRESTUri(uri, baseURI, mr);
	}
	
	/**
	 * The path is built by passing "/" and the nodes to ICRESTUtil.concat, then parsed exactly as
	 * in getInstance.
	 */
	public static ICRESTUri setPath(String baseURI, Object... nodes) {
		
		MetaRegister mr = ICRESTConfiguration.getRegisterMetaData(baseURI);
		
		return new ICRESTUri(ICRESTUtil.concat("/", nodes), baseURI, mr);
	}

	
	public String getCurrentVersion() {
		return version;
	}

	public String getCurrentBaseURI() {
		return baseURI;
	}

	public ICRESTUri setVersion(String version) {
		this.version = version;
		return this;
	}

	public ICRESTUri setBaseURI(String baseURI) {
		this.baseURI = baseURI;
		return this;
	}

	/**
	 * With baseURI "api" and version "v1" this gives "/api/v1".
	 */
	public String getCurrentApiUri() {
		return "/" + getCurrentBaseURI() + "/" + getCurrentVersion();
	}
	
	public String getURI() {
		return uri;
	}

	public ICRESTMetaData getRMD() {
		return rmd;
	}

	public Type getType() {
		return type;
	}
	
	public boolean isInstanceURI() {
		return type == Type.INSTANCE;
	}
	
	public boolean isMultiURI() {
		return type == Type.MULTI_IDENTIFIER || type == Type.MULTI_PARENT_IDENTIFIER;
	}
	
	public boolean isCollectonURI() {
		return type == Type.COLLECTION;
	}
	
	public boolean isMultiValuedParent() {
		return type == Type.MULTI_PARENT_IDENTIFIER;
	}

	/**
	 * Takes a comma-separated list; each name is trimmed and checked, and an unknown one throws
	 * after any earlier names in the same call were already added; repeats are kept.
	 */
	public ICRESTUri include(String resource) {
		if(includes == null) {
			includes = new ArrayList<>();
		}
		
		String[] arr = resource.split(",");
		for(String r : arr) {
			if(!rmd.isAllowedToInclude(r.trim())) {
				throw new RuntimeException("Extra value `"+ r +"` found in parameter include");
			}
			includes.add(r.trim());
		}
		return this;
	}
	
	public List<String> getIncludes(){
		return this.includes;
	}
	
	public boolean isIncluded(String resource) {
		return includes != null && includes.contains(resource);
	}
	
	/**
	 * Looked up in lower case to match the keys the constructor stores.
	 */
	public Object getRootResourceIdentifier() {
		String resourceName = rmd.getRootResource().getResourceName();
		//Root Resource Name should always be unique names
		return getResourceIdentifer(resourceName.toLowerCase());
	}

	/**
	 * Same rules as include: comma-separated, trimmed, validated one by one, and added in order,
	 * repeats included.
	 */
	public ICRESTUri fields(String field) {
		if(fields == null) {
			fields = new ArrayList<String>();
		}
		String[] arr = field.split(",");
		for(String f : arr) {
			if(!rmd.isAllowedField(f.trim())) {
				throw new RuntimeException("Extra value `"+ f +"` found in parameter fields");
			}
			fields.add(f.trim());
		}
		return this;
	}
	
	/**
	 * Holds a single module; a later call replaces the earlier value.
	 */
	public ICRESTUri modules(String module){
		if(!rmd.isAllowedModule(module.trim())) {
			throw new RuntimeException("Extra value `"+ module +"` found in parameter module");
		}
		this.module = module;
		return this;
	}

	public List<String> getFields() {
		return fields;
	}
	
	public String getModule() {
		return module;
	}
		
	/**
	 * The handler comes from the MetaRegister chosen for the base URI at construction.
	 */
	public ICRESTUriHandler getICRESTHandler() {
		return metaReg.getICRESTHandler();
	}

	public MetaRegister getCurrentMetaRegister() {
		return metaReg;
	}

	public boolean hasField(String field) {
		return fields != null && fields.contains(field);
	}

	/**
	 * The prefix is added unless already present, so "x" and FILTER_PREFIX + "x" set the same key,
	 * and the later value wins.
	 */
	public ICRESTUri filter(String filterName, String value) {
		if(!filterName.startsWith(ICRESTConstants.FILTER_PREFIX)) {
			filterName = ICRESTConstants.FILTER_PREFIX+filterName;
		}
		if(filters == null) {
			filters = new HashMap<String, String>();
		}
		filters.put(filterName, value);
		return this;
	}

	/**
	 * No prefix is added here, so callers must pass the full prefixed name.
	 */
	public String filter(String filterName) {
		return filters != null ? filters.get(filterName) : null;
	}
	
	public ICRESTUri setAttribute(String name, Object value) {
		if (attributes == null) {
			attributes = new HashMap<String, Object>();
		}
		attributes.put(name, value);
		return this;
	}

	public Object getAttribute(String name) {
		return attributes != null ? attributes.get(name) : null;
	}

	/**
	 * The cast is unchecked; a value of the wrong type fails with ClassCastException where the
	 * caller uses it.
	 */
	public <T> T getAttribute(String name, T defaultValue) {
		Object attribute = getAttribute(name);
		return attribute != null ? (T) attribute : defaultValue;

	}

	/**
	 * Only the sort field is cleared; the direction flag keeps its last value.
	 */
	public ICRESTUri clearSorting() {
		this.sortBy = null;
		return this;
	}

	/**
	 * The sort value is checked against the metadata before either field changes.
	 */
	public ICRESTUri setSortBy(String sortBy, boolean asc) {
		if(!rmd.isAllowedSortValue(sortBy)){
			throw new RuntimeException("Unknown sort option `"+sortBy + "`");
		}
		
		this.sortBy = sortBy;
		this.asc = asc;
		return this;
	}

	public ICRESTUri setSearchComparator(ICRESTConstants.Comparator comparator){
		this.searchComparator = comparator;
		return this;
	}
	
	public ICRESTConstants.Comparator getSearchComparator(){
		return searchComparator;
	}
	public ICRESTUri setSearchValue(String value){
		this.searchValue = value;
		return this;
	}
	
	public String getSearchValue(){
		return searchValue;
	}
	
	/**
	 * A search is in effect whenever a search value has been set, an empty string included.
	 */
	public boolean isSearchURI(){
		return searchValue != null;
	}
	
	public ICRESTUri setSearchFields(String field){
		if(searchFields == null) {
			searchFields = new ArrayList<String>();
		}
		String[] arr = field.split(",");
		for(String f : arr) {
			if(!rmd.isAllowedSearchField(f.trim())) {
				throw new RuntimeException("Extra value `"+ f +"` found in parameter search fields");
			}
			searchFields.add(f.trim());
		}
		return this;
	}
	
	public List<String> getSearchFields(){
		return searchFields;
	}
	
	public boolean hasSearchField(String field) {
		return searchFields != null && searchFields.contains(field);
	}
	
	public String getSortBy() {
		return sortBy;
	}

	public boolean isAsc() {
		return asc;
	}
	
	/**
	 * Setting page to -1 turns off paging in toURIString and makes getStartIndex return 1.
	 */
	public ICRESTUri paginate(int page, int perPage){
		this.page = page;
		this.perPage = perPage;
		return this;
	}
	public ICRESTUri setStartIndex(int startIndex){
		this.startIndex = startIndex;
		return this;
	}
	/**
	 * An explicit start index wins; otherwise it is 1-based, so page 3 with perPage 100 gives 300
	 * - 100 + 1 = 201.
	 */
	public int getStartIndex(){
		if(this.startIndex != -1){
			return this.startIndex;
		}else if(this.page == -1){
			return 1;
		}else{
			return (page * perPage) - perPage + 1; 
		}
	}
	public int getPage() {
		return page;
	}

	public int getPerPage() {
		return perPage;
	}

	public String getRemoteIp() {
		return remoteIp;
	}

	public ICRESTUri setRemoteIp(String ipAddress) {
		this.remoteIp = ipAddress;
		return this;
	}

	/**
	 * Headers are keyed by header name, so setting the same header again replaces its value.
	 */
	public ICRESTUri header(Header header, String value) {
		if(headers == null) {
			headers = new HashMap<String, String>();
	    }
		headers.put(header.getHeaderName(),value);
		return this;
	}

	public String header(Header header) {
		return headers != null ? headers.get(header.getHeaderName()) : null;
	}

	/**
	 * The key must be lower case; the result is a String, a String[] for a multi-valued resource,
	 * or null when the path did not name that resource.
	 */
	public Object getResourceIdentifer(String resource) {
		return resources.get(resource);
	}
	
	public Object getResourceIdentifer() {
		return getResourceIdentifer(rmd.getResourceName().toLowerCase());
	}
	
	/**
	 * Throws when the metadata has no parent, rather than returning null.
	 */
	public Object getParentIdentifier() {
		String parentResourceName = getRMD().hasParent() ? getRMD().getParent().getResourceName() : null;
		if(parentResourceName == null) {
			throw new RuntimeException("`"+getRMD().getResourceName()+"` doesn't have a Parent resource.");
		}
		return getResourceIdentifer(parentResourceName.toLowerCase());
	}
	
	public boolean isPostAndGet() {
		return ("true".equals(header(Header.POST_AND_GET)));
	}
	
	/**
	 * A count is requested exactly when total_count is among the fields.
	 */
	public boolean isCount() {
		return hasField("total_count");
	}

	public ICRESTUri setAuthHeader(ICRESTAuthHeader authHeader) {
		this.authHeader = authHeader;
		return this;
	}

	public ICRESTUri setUserAgent(String userAgent) {
		this.userAgent = userAgent;
		return this;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public ICRESTAuthHeader getAuthHeader() {
		return authHeader;
	}
	
	public ICRESTUri setRESTRepresentation(ICRESTRepresentation rr) {
		this.rr = rr;
		return this;
	}
	
	public ICRESTRepresentation getRESTRepresentation() {
		return rr;
	}
	/**
	 * The URL is stored per thread, so only code on the same thread sees it; the getter falls back
	 * to "" when nothing was set.
	 */
	public static void setRESTServerURL(String serverURL) {
		currentRESTServerURL.set(serverURL);
	}
	public static String getRESTServerURL() {
		String serverURL = currentRESTServerURL.get();
		return serverURL != null ? serverURL : "";
	}

	public String toURIString() {
		return toURIString(true);
	}
	/**
	 * Each parameter is appended with a leading '&' and the first one is then turned into '?', so
	 * a descending sort on "name" at page 2 of 10 on "/users" gives
	 * "/users?sort=-name&page=2&per_page=10".
	 */
	public String toURIString(boolean includeParams) {
		StringBuilder sb = new StringBuilder();
		
		if(includeParams) {
			if(includes != null) {
				sb.append("&include=").append(ICRESTUtil.concat(includes, ","));
			}
			if(fields != null) {
				sb.append("&fields=").append(ICRESTUtil.concat(fields, ","));
			}
			if(filters != null) {
				// Filters come out in HashMap iteration order, not in the order they were set.
				for(Map.Entry<String, String> e : filters.entrySet()) {
					sb.append('&').append(e.getKey()).append('=').append(e.getValue());
				}
			}
			if(sortBy != null){
				sb.append("&sort=");
				if(!asc){
					sb.append('-');
				}
				sb.append(sortBy);
			}
			// page defaults to 1, so the paging parameters appear unless page was set to -1.
			if(page != -1){
				sb.append("&page=").append(page);
				sb.append("&per_page=").append(perPage);
			}
			
			if(sb.length() > 0) {
				sb.replace(0, 1, "?");
			}
		}
		return sb.insert(0, uri).toString();
	}
	
	@Override
	public String toString() {
		return toURIString();
	}

	public boolean isDirectExternalRequest() {
		return isDirectExternalRequest;
	}
	
	public ICRESTUri setDirectExternalRequest(boolean isDirectExternalRequest) {
		this.isDirectExternalRequest = isDirectExternalRequest;
		return this;
	}

	/**
	 * Lists and maps are copied into new containers, so later changes to either URI's lists or
	 * maps don't affect the other; the attribute objects themselves are shared, and module and
	 * headers keep this object's own values.
	 */
	public ICRESTUri copyQueryString(ICRESTUri srcURI) {
		this.includes = srcURI.includes != null ? new ArrayList<>(srcURI.includes) : null;
		this.fields = srcURI.fields != null ? new ArrayList<>(srcURI.fields) : null;
		this.searchFields = srcURI.searchFields != null ? new ArrayList<>(srcURI.searchFields) : null;
		this.filters = srcURI.filters != null ? new HashMap<>(srcURI.filters) : null;
		this.attributes  = srcURI.attributes != null ? new HashMap<>(srcURI.attributes) : null;
		this.searchComparator = srcURI.searchComparator;
		this.sortBy = srcURI.sortBy;
		this.asc = srcURI.asc;
		this.page = srcURI.page;
		this.startIndex = srcURI.startIndex;
		this.perPage = srcURI.perPage;		
		this.searchValue = srcURI.searchValue;		
		
		return this;
	}
	
	/**
	 * Each entry is given a leading and a trailing slash, so "api" becomes "/api/".
	 */
	public static List<String> getBaseURIList() {
		List<String> tempList = ICRESTConfiguration.getBaseURIList();
		List<String> baseURIList = new ArrayList<>(tempList.size());
		for(String uri : tempList) {
			if(!uri.startsWith("/")) {
				uri = "/" + uri;
			}
			if(!uri.endsWith("/")) {
				uri += "/";
			}
			baseURIList.add(uri);
		}
		return baseURIList;
		
	}
	
	/**
	 * Normalised the same way as the base URI list, so "v1" becomes "/v1/".
	 */
	public static List<String> getPrefixUriList() {
		List<String> tempList = ICRESTConfiguration.getPrefixUriList();
		List<String> prefixURIList = new ArrayList<>(tempList.size());
		for(String uri : tempList) {
			if(!uri.startsWith("/")) {
				uri = "/" + uri;
			}
			if(!uri.endsWith("/")) {
				uri += "/";
			}
			prefixURIList.add(uri);
		}
		return prefixURIList;
	}
}
