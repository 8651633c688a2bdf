package com.zoho.iam.rest.representation;

import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.util.ICRESTUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This class Can be used two purpose, one to read an incoming
 * representation from JSON and other to build the outgoing
 * representation as JSON via {@link #toJSONObject()}.
 * <b>Note</b>
 * {@link ICRESTRepresentation#ICRESTRepresentation(String, JSONObject)} -->
 * except this method all other methods are used to provide information for the
 * result JSON. User has the option to the
 * get and set the properties of an instance of this class.
 * </p>
 */
public class ICRESTRepresentation {

	private static final Logger LOGGER = Logger
			.getLogger(ICRESTRepresentation.class.getName());

	private String resourceName;

	private int statusCode = -1;

	private String message;

	private Boolean hasMore;

	private long totalCount = -1;

	private List<ResourceObject> resourceObjects;

	private List<ICRESTErrorObject> errors;

	private HashMap<String, Object> customProperties;
	
	private Map<String, String> headers;
	
	private List<ICRESTCookie> cookies;

	private boolean multiOperation;

	/**
	 * Creates an empty instance for {@link ICRESTRepresentation}. The resource
	 * name is stored in lower case.
	 * 
	 * @param resourceName
	 *            - Resource name of the service
	 */
	public ICRESTRepresentation(String resourceName) {
		if (resourceName != null) {
			this.resourceName = resourceName.toLowerCase();
		}
	}

	/**
	 * This constructor is used for reading a representation from JSON.
	 * Applications are generally not using this API.
	 * 
	 * @param resourceName
	 *            - Resource name of the service.
	 * @param json
	 *            - Instance of JSONObject. Resource object has to be present in
	 *            this JSON object with the key name is init of parameter
	 *            resourceName
	 */
	public ICRESTRepresentation(String resourceName, JSONObject json) {
		if (resourceName == null) {
			return;
		}
		this.resourceName = resourceName;
		statusCode = ICRESTUtil.getInt(json.opt("status_code"));
		message = json.optString("message");
		if (json.has("has_more")) {
			hasMore = json.optBoolean("has_more");
		}
		if (json.has("total_count")) {
			totalCount = ICRESTUtil.getLong(json.opt("total_count"));
		}
		if (json.has("errors")) {
			JSONArray errorsArr = json.optJSONArray("errors");
			for (int i = 0; i < errorsArr.length(); i++) {
				JSONObject errorJson = errorsArr.optJSONObject(i);
				addError(new ICRESTErrorObject(errorJson));
			}
		}
		if (json.has(resourceName)) {
			JSONObject resourceJson = json.optJSONObject(resourceName);
			if (resourceJson != null) {
				addResourceObject(new DefaultResourceObject(resourceJson));
			} else if (json.optJSONArray(resourceName) != null) {
				JSONArray resourceJsons = json.optJSONArray(resourceName);
				for (int i = 0; i < resourceJsons.length(); i++) {
					JSONObject resourceJSON = resourceJsons.optJSONObject(i);
					addResourceObject(new DefaultResourceObject(resourceJSON));
				}
			}
		}
	}

	public String getResourceName() {
		return resourceName;
	}

	/**
	 * HTTP Status code for the request.
	 * 
	 * @return int HTTP Status code
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Sets the HTTP Status code for the request.
	 * 
	 * @param statusCode
	 *            - Number HTTP Status code
	 * @return current instance of {@link ICRESTRepresentation}
	 */
	public ICRESTRepresentation setStatusCode(int statusCode) {
		this.statusCode = statusCode;
		return this;
	}

	/**
	 * HTTP Status message for the request.
	 * 
	 * @return String
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the HTTP Status message for the request.
	 * 
	 * @param message
	 *            - String HTTP Status message
	 * @return current instance of {@link ICRESTRepresentation}
	 */
	public ICRESTRepresentation setMessage(String message) {
		this.message = message;
		return this;
	}

	/**
	 * Total number of records available for the request.
	 * 
	 * @return long
	 */
	public long getTotalCount() {
		return totalCount;
	}

	/**
	 * Sets the Total number of records available for the request.
	 * 
	 * @param totalCount
	 *            - long number of records available
	 * @return current instance of {@link ICRESTRepresentation}
	 */
	public ICRESTRepresentation setTotalCount(long totalCount) {
		this.totalCount = totalCount;
		return this;
	}

	/**
	 * Whether records are available to fetch in next request.
	 * 
	 * @return boolean
	 */
	public boolean hasMore() {
		return hasMore != null && hasMore.booleanValue() ? true : false;
	}

	/**
	 * Whether records are available to fetch in next request.
	 * 
	 * @return Boolean
	 */
	public Boolean getHasMore() {
		return hasMore;
	}

	/**
	 * Sets the Whether records are available to fetch in next request.
	 * 
	 * @param hasMore
	 *            - Whether records are available to fetch next
	 * @return current instance of {@link ICRESTRepresentation}
	 */
	public ICRESTRepresentation setHasMore(Boolean hasMore) {
		this.hasMore = hasMore;
		return this;
	}

	/**
	 * Whether the REST API has error(s).
	 * 
	 * @return boolean True if it has errors, otherwise False
	 */
	public boolean hasError() {
		return errors != null;
	}

	/**
	 * Returns the list of errors available in the result object
	 * 
	 * @return List of {@link ICRESTErrorObject}
	 */
	public List<ICRESTErrorObject> getErrors() {
		return errors;
	}

	/**
	 * Add an error to in result object
	 * 
	 * @param error
	 * @return current instance of {@link ICRESTRepresentation}
	 */
	public ICRESTRepresentation addError(ICRESTErrorObject error) {
		if (errors == null) {
			errors = new ArrayList<ICRESTErrorObject>();
		}
		errors.add(error);
		return this;
	}

	/**
	 * Whether result has error.
	 * 
	 * @param ignore404
	 *            - if <code>true</code>, neglects 404 NOT_FOUND as error. - if
	 *            <code>false</code>, 404 NOT_FOUND also treated as error
	 *            response - if errors are present then it would be treated as
	 *            error response irrespective of the value {@code @param
	 *            ignore404}
	 * @return {@link Boolean}
	 */
	public boolean isError(boolean ignore404) {
		if (getErrors() != null) {
			return true;
		}
		if (ignore404 && statusCode == ICRESTConstants.StatusCode.NOT_FOUND) {
			return false;
		}
		return statusCode != -1 && (statusCode < 200 || statusCode >= 300);
	}

	/**
	 * Add a resource object to result
	 * 
	 * @param ro
	 *            - Instance {@link ResourceObject}
	 * @return Current instance of {@link ICRESTRepresentation}
	 * @see DefaultResourceObject
	 * @see DefaultResourceObject#DefaultResourceObject()
	 * @see DefaultResourceObject#putOpt(String, Object)
	 */
	public ICRESTRepresentation addResourceObject(ResourceObject ro) {
		if (ro != null) {
			if (resourceObjects == null) {
				resourceObjects = new ArrayList<ResourceObject>();
			}
			resourceObjects.add(ro);
		}
		return this;
	}

	/**
	 * Sets List of resource objects for the result
	 * 
	 * @param resourceObjects
	 *            - List of ResourceObjects
	 * @return current instance of {@link ICRESTRepresentation}
	 * @see #addResourceObject(ResourceObject)
	 */
	public ICRESTRepresentation setResourceObjects(
			List<ResourceObject> resourceObjects) {
		this.resourceObjects = resourceObjects;
		return this;
	}

	/**
	 * Whether result has ResourceObject
	 * 
	 * @return boolean
	 */
	public boolean hasResourceObject() {
		return resourceObjects != null && !resourceObjects.isEmpty();
	}

	/**
	 * returns the {@link ResourceObject} in the provided index from result
	 * object
	 * 
	 * @param index
	 * @return {@link ResourceObject}, or null if there is none at the index
	 */
	public ResourceObject getResourceObject(int index) {
		return resourceObjects != null && resourceObjects.size() > index ? resourceObjects
				.get(index) : null;
	}

	/**
	 * Set whether the resourceObjects list should be returned as resourceName
	 * or resourceName[] in result to fetch all resourceObjects list as data in
	 * result
	 * 
	 * @param multiOperation
	 *            - if <code>true</code>, resourceObjects list will be returned
	 *            as resourceName[] otherwise resourceName
	 * @return Current instance of {@link ICRESTRepresentation}
	 * @see #getResourceObjects()
	 */
	public ICRESTRepresentation setMultiOperation(boolean multiOperation) {
		this.multiOperation = multiOperation;
		return this;
	}

	/**
	 * Whether the resourceObjects list returned as resourceName or
	 * resourceName[] in result if <code>true</code>, resourceObjects list will
	 * be returned as resourceName[] otherwise resourceName
	 * 
	 * @return multiOperation
	 */
	public boolean isMultiOperation() {
		return multiOperation;
	}

	/**
	 * Returns the actual resource objects
	 * 
	 * @return Returns list of {@link ResourceObject}
	 */
	public List<ResourceObject> getResourceObjects() {
		return resourceObjects;
	}

	/**
	 * will send headers in response back to requested application
	 * 
	 * @param name
	 * @param value
	 * @return {@link ICRESTRepresentation}
	 */
	public ICRESTRepresentation setHeader(String name, String value) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}

		headers.put(name, value);
		return this;
	}
	
	/**
	 * Returns the headers
	 * 
	 * @return Map<String, String> - Response headers
	 */
	public Map<String, String> getHeaders() 
	{
		return headers;
	}
	
	/**
	 * will send cookie in response back to requested application
	 * @param name - Cookie Name
	 * @param value - Cookie Value
	 * @param domain - Cookie Domain
	 * @param duration - Cookie duration
	 * @param isSecure - Whether the cookie is secure
	 * @param httpOnly - Whether the cookie is HttpOnly
	 * @param highPriority - Whether the cookie has high priority
	 */
	public void setCookie(String name, String value, String domain, int duration, boolean isSecure, boolean httpOnly, boolean highPriority)
	{
		setCookie(name, value, domain, duration, isSecure, httpOnly, highPriority, null);
	}

	/**
	 * will send cookie in response back to requested application
	 * @param name - Cookie Name
	 * @param value - Cookie Value
	 * @param domain - Cookie Domain
	 * @param duration - Cookie duration
	 * @param isSecure - Whether the cookie is secure
	 * @param httpOnly - Whether the cookie is HttpOnly
	 * @param highPriority - Whether the cookie has high priority
	 * @param customCookie - Custom properties added to the cookie. 
	 */
	public void setCookie(String name, String value, String domain, int duration, boolean isSecure, boolean httpOnly, boolean highPriority, Map<String, Object> customCookie)
	{
		LOGGER.log(Level.FINE, "Domian : {0} Name : {1} Secure : {2}", new Object[] {domain, name, isSecure});
		ICRESTCookie cookie = new ICRESTCookie(name, value, domain, duration, isSecure, httpOnly, highPriority);
		if(customCookie != null)
		{
			for(Map.Entry<String, Object> data : customCookie.entrySet())
			{
				cookie.addCustomCookie(data.getKey(), data.getValue());
			}
		}
		if(cookies == null) cookies = new ArrayList<ICRESTCookie>();
		cookies.add(cookie);
	}

	/**
	 * is only to remove the cookie with the provided name
	 * @param name - Cookie Name
	 */
	public void removeCookie(String name)
	{
		LOGGER.log(Level.FINE, "Name : {0}}", new Object[] {name});
		ICRESTCookie cookie = new ICRESTCookie(name, "", null, 0, true, true, false);
		if(cookies == null) cookies = new ArrayList<ICRESTCookie>();
		cookies.add(cookie);
	}
	
	/**
	 * User can retrieve all the cookie instances set by the application.
	 * @return List<{@link ICRESTCookie}>
	 */
	public List<ICRESTCookie> getCookies()
	{
		return cookies;
	}
	
	/**Normally this method will called internally. Application should not call this API.
	 * 
	 * @return JSONObject
	 */
	public JSONObject toJSONObject() {
		try {
			JSONObject json = new JSONObject();
			json.putOpt("resource_name", resourceName);
			json.putOpt("status_code", statusCode == -1 ? ICRESTConstants.StatusCode.OK : statusCode);
			json.putOpt("message", message);
			if (getHasMore() != null) {
				json.putOpt("has_more", hasMore);
			}
			if (totalCount != -1) {
				json.putOpt("total_count", totalCount);
			}
			if (hasError()) {
				JSONArray errorArr = new JSONArray();
				for (ICRESTErrorObject error : errors) {
					errorArr.put(error.toJSONObject());
				}
				json.putOpt("errors", errorArr);
			}
			if (resourceObjects != null && (multiOperation || !resourceObjects.isEmpty())) {
				if (!multiOperation && resourceObjects.size() > 1) {
					StringBuilder errorMessage = new StringBuilder(
							"More than one representation available for the SingleValued resource. Resource Name : ")
							.append(resourceName).append(", representation : ")
							.append(resourceObjects.size());
					throw new RuntimeException(errorMessage.toString());
				}
				if (!multiOperation) {
					json.putOpt(resourceName, getResourceObject(0).toJSONObject());
				} else { // multiOperation
					JSONArray array = new JSONArray();
					for (ResourceObject ro : getResourceObjects()) {
						array.put(ro.toJSONObject());
					}
					json.putOpt(resourceName, array);
				}
			}

			if (getCustomProperties() != null) {
				for (Map.Entry<String, Object> property : getCustomProperties()
						.entrySet()) {
					json.putOpt(property.getKey(), property.getValue());
				}
			}
			return json;
		} catch (JSONException ex) {
			LOGGER.log(Level.WARNING, null, ex);
			return null;
		}
	}

	/**
	 * This method will help the user to add any other properties like paging
	 * related details, info details, etc which are not in the immediate keys
	 * such as has_more, status_code, resource_name, etc. This custom property
	 * will be added in the top level of JSON response.
	 * 
	 * @param propKey
	 *            - Name of the Property needs to be added
	 * @param propValue
	 *            - Value of the Property needs to be added
	 * @return Current instance of {@link ICRESTRepresentation}
	 */
	public ICRESTRepresentation addCustomProperty(String propKey, Object propValue) {
		if (customProperties == null) {
			customProperties = new HashMap<String, Object>();
		}
		customProperties.put(propKey, propValue);
		return this;
	}

	/**
	 * User can get the custom properties with the help of provide a property
	 * name
	 * 
	 * @param propKey
	 *            - Name of the Property
	 * @return Value of the Property
	 */
	public Object getCustomProperty(String propKey) {
		return customProperties != null ? customProperties.get(propKey) : null;
	}

	/**
	 * Normally this method will called internally and no need to call this
	 * method explicitly.
	 * 
	 * @return Map of available custom properties
	 */
	public HashMap<String, Object> getCustomProperties() {
		return customProperties;
	}
}
