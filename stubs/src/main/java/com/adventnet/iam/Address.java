// Stand-in for the identity server's address record: the fields are kept in a map under their names.
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

public class Address {
    private final Map<String, String> fields;

    public Address(Map<String, String> fields) {
        this.fields = new HashMap<>(fields);
    }

    public String getStreetAddr() { return fields.get("streetAddr"); }
    public String getCity() { return fields.get("city"); }
    public String getPostalCode() { return fields.get("postalCode"); }
    public String getLanguage() { return fields.get("language"); }
    public String getState() { return fields.get("state"); }
    public String getCountry() { return fields.get("country"); }
    public String getPhone() { return fields.get("phone"); }
    public String getTimezone() { return fields.get("timezone"); }
    public String getMobile() { return fields.get("mobile"); }
    public String getFax() { return fields.get("fax"); }
    public String getWebsiteUrl() { return fields.get("websiteUrl"); }
    public String getBlogUrl() { return fields.get("blogUrl"); }
    public String getPoBox() { return fields.get("poBox"); }
    public String getLinkedinUrl() { return fields.get("linkedinUrl"); }
    public String getAmazonUrl() { return fields.get("amazonUrl"); }
    public String getFlickrUrl() { return fields.get("flickrUrl"); }
    public String getDeliciousUrl() { return fields.get("deliciousUrl"); }
    public String getJobTitle() { return fields.get("jobtitle"); }
}
