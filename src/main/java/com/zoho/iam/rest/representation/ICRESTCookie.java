package com.zoho.iam.rest.representation;

import java.util.HashMap;
import java.util.Map;

public class ICRESTCookie {

    private String name;
    private String value;
    private String domain;
    private int remember;
    private boolean isSecure;
    private boolean httpOnly;
    private boolean highPriority;
    private Map<String, Object> customCookie;

    /**
     * @param name - Cookie Name
     * @param value - Cookie Value
     * @param domain - Cookie Domain
     * @param duration - Cookie duration
     * @param isSecure - Whether the cookie is secure
     * @param httpOnly - Whether the cookie is HttpOnly
     * @param highPriority - Whether the cookie has high priority
     */
    public ICRESTCookie(String name, String value, String domain, int duration, boolean isSecure, boolean httpOnly, boolean highPriority) {
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.remember = duration;
        this.isSecure = isSecure;
        this.httpOnly = httpOnly;
        this.highPriority = highPriority;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Normally this method will called internally and no need to call this method explicitly.
     * @return int
     */
    public int getRemember() {
        return remember;
    }

    public boolean getIsSecure() {
        return isSecure;
    }
    
    public boolean getHtppOnly() {
        return httpOnly;
    }
    
    public boolean getHighPriority() {
        return highPriority;
    }
    
    /**
     * This method will help the user to add any other properties linked to Cookie.
     * 
     * @param key - Cookie Custom Property key
     * @param value - Cookie Custom Property value
     * @return ICRESTCookie
     */
    public ICRESTCookie addCustomCookie(String key, Object value)
    {
    	if(customCookie == null) customCookie = new HashMap<String, Object>();
    	customCookie.put(key, value);
    	return this;
    }
    
    /**
     * User can get the Cookie custom values with the help of provided custom key
     * @param key - Cookie Custom Property key
     * @return Object
     */
    public Object getCustomCookieData(String key)
    {
    	return customCookie != null && customCookie.containsKey(key) ? customCookie.get(key) : null;
    }
    
    /**
     * Normally this method will called internally and no need to call this method explicitly.
     * @return Map<String - CookieKey, Object - CookieValue>
     */
    public Map<String, Object> getCustomCookieData()
    {
    	return customCookie;
    }
}
