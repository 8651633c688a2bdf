/*
 * Keyed field reads, removal and a JSON form of one resource; DefaultResourceObject backs these
 * with a JSONObject, WriteResourceObject delegates them.
 */
package com.zoho.iam.rest.representation;

import org.json.JSONObject;

public interface ResourceObject {

	public Object get(String key);

	public boolean getBoolean(String key);

	public long getLong(String key);
	
	public int getInt(String key);
	
	public double getDouble(String key);
	
	public JSONObject toJSONObject();
	
	public boolean has(String key);
	
	public ResourceObject remove(String key);
}
