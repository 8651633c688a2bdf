package com.zoho.iam.rest.representation;

import com.zoho.iam.rest.ICRESTConfiguration;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.util.ICRESTUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b>{@link ResourceObject} backed by a {@link JSONObject}. It can be used to get the required values from the Resource Object.</b>
 * <b>Note</b> {@link #toJSONObject()} returns the underlying JSON; the other accessor methods get the values from it
 * based on the keys passed. Some methods in this class are used for processing the JSON rather than to get the values from JSON.
 */
public class DefaultResourceObject implements ResourceObject
{
	private JSONObject json;
	
	public DefaultResourceObject()
	{
		json = new JSONObject();
	}
	
    public DefaultResourceObject(JSONObject json)
    {
    	this.json = json;
    }

	@Override
    public JSONObject toJSONObject()
    {
    	return json;
    }
	
	@Override
    public Object get(String fieldName) {
	    return toJSONObject().opt(fieldName);
    }

	@Override
    public boolean getBoolean(String fieldName) {
	    return  toJSONObject().optBoolean(fieldName);
    }
	
	@Override
    public int getInt(String fieldName) {
		return ICRESTUtil.getInt(toJSONObject().opt(fieldName));
    }

	@Override
    public long getLong(String fieldName) {
		return ICRESTUtil.getLong(toJSONObject().opt(fieldName));
    }

	@Override
    public double getDouble(String fieldName) {
	    return toJSONObject().optDouble(fieldName, -1);
    }
	
	@Override
    public boolean has(String fieldName) {
	    return json.has(fieldName);
    }

	@Override
	public DefaultResourceObject remove(String fieldName)
	{
		json.remove(fieldName);
		return this;
	}
	
	/**
	 * Moves the value of the old key to the new key in the {@link #toJSONObject()}
	 * @param oldName - Name of the key in JSON which is removed 
	 * @param newName - New key name
	 * @throws ICRESTException - Throws {@link ICRESTException} if a {@link JSONException} occurs while putting the value.
	 * @return - Returns the current instance of {@link DefaultResourceObject} after the replacement is done
	 */
	public DefaultResourceObject replace(String oldName, String newName) throws ICRESTException
	{
		try {
			if(json != null && json.has(oldName))
			{
				json.putOpt(newName, json.opt(oldName));
				json.remove(oldName);
			}
		} catch (JSONException e) {
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR, e);
		}
    	return this;
    }
	
	public DefaultResourceObject putOpt(String key, Object value) {
		try {
			if(value != null && value instanceof DefaultResourceObject)
			{
				value = ((DefaultResourceObject)value).toJSONObject();
			}
			json.putOpt(key, value);
			return this;
		} catch (JSONException e) {
			throw new RuntimeException(e);
        }
	}
	
	/**
	 * This method is used for field filtering operation. Normally this method will called internally and no need to call this method explicitly.
	 * @param fields - Field names which needed to be present in the {@link ICRESTRepresentation#getResourceObjects()}
	 * @param includes - Resource names which needed to be present in the {@link ICRESTRepresentation#getResourceObjects()}
	 * @param identifier - The identifier field which must always part of {@link ICRESTRepresentation#getResourceObjects()}
	 * @return Returns the current instance of {@link DefaultResourceObject}
	 * @throws ICRESTException - Throws {@link ICRESTException} if any error occurs during filtering
	 */
	public DefaultResourceObject filterResource(List<String> fields, List<String> includes, String identifier) throws ICRESTException
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			if(json != null && fields != null)
			{
				putInJsonfilterResource(jsonObj, identifier); //Identifier always has to be present in response
				for(String field : fields)
				{
					putInJsonfilterResource(jsonObj, field);
				}
				
				if(includes != null)
				{
					for(String include : includes)
					{
						putInJsonfilterResource(jsonObj, include);
					}
				}
				jsonObj.put("parent", json.opt("parent")); //The parent key is always kept
				json = jsonObj;
			}
		}
		catch(JSONException e)
		{
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR, e);
		}
		return this;
	}

	private void putInJsonfilterResource(JSONObject jsonObj, String field) throws JSONException
	{
		field = field.split("\\.")[0];
		if(json.has(field))
		{
			jsonObj.put(field, json.opt(field));
		}
	}

	@Override
    public String toString() {
	    return String.valueOf(toJSONObject());
    }
	
	/**
	 * This method is used for deserializing the incoming request body to JSON. Normally this method will called internally and no need to call this method explicitly.
	 * @param message - Incoming HTTP Request Body
	 * @return Returns a new instance of {@link DefaultResourceObject}
	 * @throws ICRESTException - Throws {@link ICRESTException} if any error occurs during deserialization
	 */
	public static DefaultResourceObject getInstatnceFromMessage(Object message) throws ICRESTException
	{
		if(message == null)
		{
			throw new NullPointerException();
		}
		return new DefaultResourceObject(ICRESTConfiguration.getICRESTHandler().deserialize(message));
	}
	
	/**
	 * This method is used for deserializing the incoming request bodies to JSON. Normally this method will called internally and no need to call this method explicitly.
	 * @param messages - Incoming HTTP Request Bodies
	 * @return Returns the list of {@link ResourceObject}, or null if messages is null
	 * @throws ICRESTException - Throws {@link ICRESTException} if any error occurs during deserialization
	 */
	public static List<ResourceObject> getResourceObjects(Object[] messages) throws ICRESTException
	{
		if(messages == null)
		{
			return null;
		}
		List<ResourceObject> resourceObjects = new ArrayList<ResourceObject>(messages.length);
		for(Object message : messages)
		{
			resourceObjects.add(getInstatnceFromMessage(message));
		}
		
		return resourceObjects;
	}
	
	/**
	 * This method is used for deserializing the incoming request bodies to JSON. Normally this method will called internally and no need to call this method explicitly.
	 * @param messages - Incoming HTTP Request Bodies
	 * @return Returns the list of {@link ResourceObject}, or null if messages is null
	 * @throws ICRESTException - Throws {@link ICRESTException} if any error occurs during deserialization
	 */
	public static List<ResourceObject> getResourceObjects(Collection<Object> messages) throws ICRESTException
	{
		if(messages == null)
		{
			return null;
		}
		List<ResourceObject> resourceObjects = new ArrayList<ResourceObject>(messages.size());
		for(Object message : messages)
		{
			resourceObjects.add(getInstatnceFromMessage(message));
		}
		
		return resourceObjects;
	}
}
