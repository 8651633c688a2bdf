package com.zoho.iam.rest.representation;

import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>This class Can be used to set the error details for the result object. Instances of this class are used in 
 * {@link ICRESTRepresentation#addError(ICRESTErrorObject)} and {@link ICRESTRepresentation#getErrors()}. 
 * User has the option to the get and set the properties of an instance of this class</b>
 */
public class ICRESTErrorObject
{
	private static final Logger LOGGER = Logger.getLogger(ICRESTErrorObject.class.getName());
	
	private String errorCode, resource, field, message;
	
	private ICRESTException zex;
	
	/**
	 * Creates an instance for ICRESTErrorObject. Refer {@link ICRESTErrorCode} to get the document error codes.
	 * @param errorCode 
	 * @param message 
	 */
	public ICRESTErrorObject(String errorCode, String message)
	{
		this.errorCode = errorCode;
		this.message = message;
	}
	
	public ICRESTErrorObject(ICRESTErrorCode errorCode)
	{
		this(errorCode, null);
	}

	public ICRESTErrorObject(JSONObject json)
    {
		errorCode = json.optString("code");
		if(json.has("message"))
		{
			message = json.optString("message");
		}
		if(json.has("field"))
		{
			field = json.optString("field");
		}
		if(json.has("resource"))
		{
			resource = json.optString("resource");
		}
    }

	/**
	 * Creates an instance for ICRESTErrorObject.
	 * Refer {@link ICRESTErrorCode} to get the document error codes.
	 * @param errorCode Code
	 * @param message Message
	 */
	public ICRESTErrorObject(ICRESTErrorCode errorCode, String message) {
		this(errorCode.getCode(), message);
	}
	
	/**
	 * Creates an instance for ICRESTErrorObject from instance of an ICRESTException.
	 * @param zex 
	 */
	public ICRESTErrorObject(ICRESTException zex)
	{
		this(zex.getCustomErrorCode() != null ? zex.getCustomErrorCode() : zex.getErrorCode().getCode(), zex.getLocalizedMessage());
		this.resource = zex.getErrorResource();
		this.field = zex.getErrorColumn();
		this.zex = zex;
	}
	
	/**
	 * returns the error code
	 * @return String
	 */
	public String getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Sets the error description.
	 * @param message 
	 * @return current instance of {@link ICRESTErrorObject}
	 */
	public ICRESTErrorObject setMessage(String message)
	{
		this.message = message;
		return this;
	}
	
	/**
	 * returns the error message.
	 * @return String
	 */
	public String getMessage()
	{
		return message;
	}
	
	public String getField()
	{
		return field;
	}
	
	public ICRESTErrorObject setField(String field)
	{
		this.field = field;
		return this;
	}
	
	public String getResource()
	{
		return resource;
	}
	
	public ICRESTErrorObject setResource(String resource)
	{
		this.resource = resource;
		return this;
	}
	
	/**
	 * Getting corresponding {@link ICRESTException} instance
	 * @return ICRESTException
	 */
	public ICRESTException getRESTException()
	{
		return zex;
	}
	
	/**Normally this method will called internally. Application should not call this API.
	 * 
	 * @return JSONObject
	 */
	public JSONObject toJSONObject()
	{
		try
        {
			JSONObject json = new JSONObject();
			json.putOpt("code", errorCode);
			json.putOpt("message", message);
			json.putOpt("field", field);
			json.putOpt("resource", resource);
			return json;
        }
        catch (JSONException e)
        {
        	LOGGER.log(Level.WARNING, null, e);
        	return null;
        }
	}
}
