/*
 * Holds a user's profile fields plus an open set of custom name/value pairs, and maps them to and
 * from the attributes of one zb:properties element. appendNode writes each fixed field as an
 * attribute and each custom pair as an attribute named with the custom. prefix; initNode reads the
 * fixed attributes back and collects every attribute with that prefix into the custom map. The
 * custom map is created lazily, so a null map means no custom pair was ever added.
 */
package com.zoho.iam.atom.api.vo.user;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class UserProperties implements Atom 
{
    public static final String TAGNAME = "properties";
    private static final String FULLNAME_ATTRIBUTE = "fullname";
    private static final String DISPLAYNAME_ATTRIBUTE = "displayname";
    private static final String COUNTRY_ATTRIBUTE = "country";
    private static final String LANGUAGE_ATTRIBUTE = "language";
    private static final String TIMEZONE_ATTRIBUTE = "timezone";
    private static final String UNIQUE_ID_ATTRIBUTE = "unique-id";
    private static final String TERMS_CONDITIONS="accept-terms";
    /**
     * Marks attributes that carry custom properties, e.g. key "dept" is written and read as
     * attribute "custom.dept".
     */
    private static final String CUSTOM_ATTR_PREFIX = "custom.";
    
    private String uniqueId = null;
    private String fullName = null;
    private String displayName = null;
    private String country = null;
    private String language = null;
    private String timeZone = null;
    private boolean acceptTermsandConditions=false;
    /**
     * Created on the first addCustomProperty call; hasCustomProperties and getCustomProperties
     * both depend on it being null until then.
     */
    private Map<String, String> customProperties = null;
    
    public UserProperties()
    {
    	
    }
    
	public UserProperties(String fullName, String displayName, String country,String timeZone,String language, boolean acceptTermsandConditions) {
		this.fullName = fullName;
		this.displayName = displayName;
		this.country = country;
		this.timeZone=timeZone;
		this.language=language;
		this.acceptTermsandConditions=acceptTermsandConditions;
	}
	

	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getTimezone() {
		return timeZone;
	}
	public void setTimezone(String timezone) {
		this.timeZone = timezone;
	}
	@Override
	public void appendNode(Document root, Element parent) {
		Element propertiesElement = root.createElementNS(APIConstants.ZB_NAMESPACE, "zb:"+TAGNAME);
		propertiesElement.setAttribute (FULLNAME_ATTRIBUTE, fullName);
		propertiesElement.setAttribute (UNIQUE_ID_ATTRIBUTE, uniqueId);
		// The boolean is written as the text "true" or "false", which initNode reads back
		// case-insensitively.
		propertiesElement.setAttribute (TERMS_CONDITIONS, acceptTermsandConditions+"");
        propertiesElement.setAttribute (DISPLAYNAME_ATTRIBUTE, displayName);
        propertiesElement.setAttribute (COUNTRY_ATTRIBUTE, country);
        propertiesElement.setAttribute (LANGUAGE_ATTRIBUTE, language);
        propertiesElement.setAttribute (TIMEZONE_ATTRIBUTE, timeZone);

		if(customProperties != null)
        {
			// Custom attributes go after the fixed ones, so a custom key is always written with
			// its prefix and cannot overwrite a fixed attribute name.
			for(Map.Entry<String, String> e : customProperties.entrySet())
			{
				propertiesElement.setAttribute (CUSTOM_ATTR_PREFIX+e.getKey(), e.getValue());
			}
        }
        parent.appendChild(propertiesElement);
	}

	@Override
	public void initNode(Node node) {
		if (node.getNodeType () == Node.ELEMENT_NODE)
        {
			Element element = (Element)node;
	        // Per the DOM getAttribute contract, a missing attribute yields an empty string, so
	        // after parsing these fields hold "" rather than null when absent.
	        uniqueId = element.getAttribute (UNIQUE_ID_ATTRIBUTE);
	        // Only a case-insensitive "true" sets the flag; a missing or any other value leaves it
	        // false.
	        acceptTermsandConditions="true".equalsIgnoreCase(element.getAttribute (TERMS_CONDITIONS))?true:false;
	        fullName = element.getAttribute (FULLNAME_ATTRIBUTE);
	        displayName = element.getAttribute (DISPLAYNAME_ATTRIBUTE);
	        country = element.getAttribute (COUNTRY_ATTRIBUTE);
	        language = element.getAttribute (LANGUAGE_ATTRIBUTE);
	        timeZone = element.getAttribute (TIMEZONE_ATTRIBUTE);
	        
	        NamedNodeMap attributes = element.getAttributes();
	        int attrLen = attributes.getLength();
	        if(attrLen > 0)
	        {
	        	for(int i=0; i<attrLen; i++)
	        	{
	        		Node attr = attributes.item(i);
	        		// Custom pairs are added to any map already present rather than replacing it,
	        		// so properties set before parsing are kept unless the element overrides the
	        		// same key.
	        		if(attr.getNodeName().startsWith(CUSTOM_ATTR_PREFIX))
	        		{
	        			// The prefix is stripped, e.g. "custom.dept" gives key "dept"; an
	        			// attribute named exactly "custom." yields an empty key and makes
	        			// addCustomProperty throw.
	        			addCustomProperty(attr.getNodeName().substring(CUSTOM_ATTR_PREFIX.length()), attr.getNodeValue());
	        		}
	        	}
	        }

        }

	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	public boolean isAcceptTermsandConditions() {
		return acceptTermsandConditions;
	}

	public void setAcceptTermsandConditions(boolean acceptTermsandConditions) {
		this.acceptTermsandConditions = acceptTermsandConditions;
	}
	
	public void addCustomProperty(String name, String value)
	{
		// Null, empty or whitespace-only names are rejected with a NullPointerException; a null
		// value is accepted and stored.
		if(name == null || name.trim().length() == 0)
		{
			throw new NullPointerException("`name` cannot be Null/Empty");
		}
		
		if(customProperties == null)
		{
			customProperties = new HashMap<String, String>();
		}
		
		// A repeated name replaces the earlier value.
		customProperties.put(name, value);
	}
	
	public String getCustomProperty(String name)
	{
		return customProperties == null ? null : customProperties.get(name);
	}
	
	public void deleteCustomProperty(String name)
	{
		if(customProperties != null)
		{
			customProperties.remove(name);
		}
	}
	
	public Map<String, String> getCustomProperties()
	{
		// Callers get a read-only view, so changes must go through addCustomProperty and
		// deleteCustomProperty.
		return customProperties == null ? null : Collections.<String, String>unmodifiableMap(customProperties);
	}
	
	public boolean hasCustomProperties()
	{
		// Stays true once the map exists, even after every pair has been deleted.
		return customProperties != null;
	}
    
}
