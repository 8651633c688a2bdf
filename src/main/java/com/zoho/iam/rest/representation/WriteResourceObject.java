package com.zoho.iam.rest.representation;

import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.metadata.ICRESTMetaData;
import com.zoho.iam.rest.util.ICRESTUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteResourceObject implements ResourceObject {

	private static final Logger LOGGER = Logger.getLogger(WriteResourceObject.class.getName());
	
	private ICRESTUri restURI;
	private String identifier, parentIdentifier;
	private Map<String, Object> customProperties;
	
	private ResourceObject resourceObject;

	private String href;

	public WriteResourceObject(ICRESTUri restURI, Object identifier) {
		this.restURI = restURI;
		this.identifier = String.valueOf(identifier);
	}
	
	public WriteResourceObject(ICRESTUri uri, String parentIdentifier, String identifier) {
		this.restURI = uri;
		this.parentIdentifier = parentIdentifier;
		this.identifier = identifier;
	}
	/**
	 * Please use it with {@link #setResourceObject(ResourceObject)}.
	 * Without a resource object, {@link #toJSONObject()} will return the json with only the identifier, href and custom properties
	 * @param restURI
	 * @see #setResourceObject(ResourceObject)
	 */
	public WriteResourceObject(ICRESTUri restURI) {
		this.restURI = restURI;
	}

	/**
	 * Get Resource Identifier used for this resource 
	 * 
	 * @return String Resource identifier for this resource
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * return the uri of current resource, relative to the REST server url
	 * 
	 * @return String - uri for current resource
	 */
	public String getHref() {
		if (href == null) { // computed lazily, without synchronization
			ICRESTUri.Type type = restURI.getType();
			String uri = restURI.getURI();
			ICRESTMetaData rmd = restURI.getRMD();
			if (type == ICRESTUri.Type.MULTI_PARENT_IDENTIFIER) {
				String parentResourceName = rmd.getParent().getResourceName().toLowerCase();
				int parentIdx = uri.lastIndexOf("/" + parentResourceName + "/");
				href = uri.substring(0, parentIdx) + "/" + ICRESTUtil.concat("/",parentResourceName, parentIdentifier, rmd.getResourceName().toLowerCase(), identifier);
			} else if (type == ICRESTUri.Type.MULTI_IDENTIFIER) {
				href = new StringBuilder(uri.substring(0, uri.lastIndexOf("/") + 1)).append(identifier).toString();
			} else {
				if (restURI.getResourceIdentifer() == null && rmd.hasIdentifier()) {
					href = restURI.getURI() + "/" + identifier;
				} else {
					href = uri;
				}
			}
		}
		return href;
	}
	
	/**
	 * return the absolute uri of current resource
	 * 
	 * @return String - Absolute uri for current resource
	 */
	public String getAbsoluteHREF() {
		return ICRESTUri.getRESTServerURL() + getHref();
	}

	/**
	 * Get ResourceObject
	 * 
	 * @return ResourceObject - Instance of {@link ResourceObject} associated with this
	 *         WriteResourceObject
	 */
	public ResourceObject getResourceObject() {
		return resourceObject;
	}

	/**
	 * Set ResourceObject
	 * 
	 * @param resourceObject
	 * @return Current instance of {@link WriteResourceObject}
	 * @see #WriteResourceObject(ICRESTUri)
	 */
	public WriteResourceObject setResourceObject(ResourceObject resourceObject) {
		this.resourceObject = resourceObject;
		return this;
	}

	/**
	 * Get the advanced properties added for this WriteResourceObject - custom
	 * custom properties will be added to the property list of represented
	 * JSONObject
	 * 
	 * @return Map : PropertyName & PropertyValue
	 */
	public Map<String, Object> getCustomProperties() {
		return customProperties;
	}

	/**
	 * Add advanced properties to this WriteResourceObject - custom properties
	 * will be added to the property list of represented JSONObject
	 * 
	 * @param property
	 * @param value
	 * @return Current instance of {@link WriteResourceObject}
	 */
	public WriteResourceObject addCustomProperty(String property, Object value) {
		if(property.equals("href"))
		{
			throw new IllegalArgumentException("Reserved Property used for Custom Property. Property : "+property);
		}
		if (customProperties == null) {
			customProperties = new HashMap<String, Object>();
		}
		customProperties.put(property, value);
		return this;
	}

	@Override
	public Object get(String key) {
		return resourceObject.get(key);
	}

	@Override
	public boolean getBoolean(String key) {
		return resourceObject.getBoolean(key);
	}

	@Override
	public int getInt(String key) {
		return resourceObject.getInt(key);
	}

	@Override
	public long getLong(String key) {
		return resourceObject.getLong(key);
	}

	@Override
	public double getDouble(String key) {
		return resourceObject.getDouble(key);
	}
	
	@Override
	public JSONObject toJSONObject()
	{
		try
        {
			JSONObject json = resourceObject != null ? resourceObject.toJSONObject() : new JSONObject();
			json.putOpt(restURI.getRMD().getIdentifier(), identifier);
			json.putOpt("href", getAbsoluteHREF());
			if(customProperties != null)
			{
				for(Map.Entry<String, Object> e : customProperties.entrySet())
				{
					String key = e.getKey();
					if(json.has(key))
					{
						LOGGER.log(Level.WARNING, "Overriding a property in ResourceObject with Custom Property. Property : {0}, "
								+ "Actual Value : {1}, New Value : {2}", new Object []{key, json.get(key), e.getValue()});
					}
					json.putOpt(key, e.getValue());
				}
			}
			return json;
        }
        catch (JSONException e)
        {
        	LOGGER.log(Level.WARNING, null, e);
	        return null;
        }
	}

	@Override
	public boolean has(String fieldName) {
		return resourceObject.has(fieldName);
	}

	@Override
	public ResourceObject remove(String fieldName) {
		resourceObject.remove(fieldName);
		return resourceObject;
	}
	public WriteResourceObject removeCustomProperty(String fieldName)
	{
		if(customProperties != null)
		{
			customProperties.remove(fieldName);
		}
		return this;
	}
}
