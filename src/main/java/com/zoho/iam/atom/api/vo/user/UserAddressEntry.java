/*
 * Holds one address of a user as eighteen optional string fields plus a numeric type, and maps it
 * to and from a zb:address element. The parallel arrays ATTRIBUTES and values drive everything.
 * Each getter reads a fixed slot, and appendNode writes each non-null slot under the attribute
 * name at the same index. initNode fills every slot from the attribute of that name, or with null
 * when the attribute is missing.
 */
package com.zoho.iam.atom.api.vo.user;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A personal (type 1) or work (type 2) address of a user.
 */
public class UserAddressEntry implements Atom
{
    public static final String TAGNAME = "address";
    private static final String TYPE_ATTRIBUTE = "type";
    /**
     * Order matters here: index i names values[i], the i-th constructor argument and the getter
     * that reads slot i. Adding, removing or reordering an entry means updating the constructor
     * and every getter index together.
     */
    private static final String[] ATTRIBUTES = {"street", "city", "postalcode", "language", "state", "country",
            "phone", "timezone", "mobile", "fax", "website", "blog", "pobox", "linkedin", "amazon", "flickr",
            "delicious", "jobtitle"};

    /**
     * Holds one slot per ATTRIBUTES entry; each slot stays null until the constructor or initNode
     * sets it.
     */
    private final String[] values = new String[ATTRIBUTES.length];
    /**
     * Defaults to 1. initNode only ever produces 1 or 2, but setAddressType accepts any int.
     */
    private int addressType = 1;

    public UserAddressEntry()
    {
    }

    public UserAddressEntry(String streetAddr, String city, String postalCode, String language, String state,
            String country, String phone, String timeZone, String mobile, String fax, String websiteUrl,
            String blogUrl, String poBox, String linkedinUrl, String amazonUrl, String flickrUrl,
            String deliciousUrl, String jobTitle)
    {
        // Arguments are listed in ATTRIBUTES order; for example, city lands in values[1] and is
        // written as the city attribute.
        String[] v = {streetAddr, city, postalCode, language, state, country, phone, timeZone, mobile, fax,
                websiteUrl, blogUrl, poBox, linkedinUrl, amazonUrl, flickrUrl, deliciousUrl, jobTitle};
        System.arraycopy(v, 0, values, 0, v.length);
    }

    public String getStreetAddr() { return values[0]; }
    public String getCity() { return values[1]; }
    public String getPostalCode() { return values[2]; }
    public String getLanguage() { return values[3]; }
    public String getState() { return values[4]; }
    public String getCountry() { return values[5]; }
    public String getPhone() { return values[6]; }
    public String getTimeZone() { return values[7]; }
    public String getMobile() { return values[8]; }
    public String getFax() { return values[9]; }
    public String getWebsiteUrl() { return values[10]; }
    public String getBlogUrl() { return values[11]; }
    public String getPoBox() { return values[12]; }
    public String getLinkedinUrl() { return values[13]; }
    public String getAmazonUrl() { return values[14]; }
    public String getFlickrUrl() { return values[15]; }
    public String getDeliciousUrl() { return values[16]; }
    public String getJobTitle() { return values[17]; }

    public int getAddressType()
    {
        return addressType;
    }

    public void setAddressType(int addressType)
    {
        this.addressType = addressType;
    }

    @Override
    public void appendNode(Document root, Element parent)
    {
        Element addressElement = root.createElementNS(APIConstants.ZB_NAMESPACE, "zb:" + TAGNAME);
        // The type is always written, even when no value slot is set.
        addressElement.setAttribute(TYPE_ATTRIBUTE, addressType + "");
        for (int i = 0; i < ATTRIBUTES.length; i++)
        {
            if (values[i] != null)
            {
                addressElement.setAttribute(ATTRIBUTES[i], values[i]);
            }
        }
        parent.appendChild(addressElement);
    }

    @Override
    public void initNode(Node node)
    {
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            Element element = (Element) node;
            // Only the exact string "2" gives type 2; "1", a missing attribute, or anything else
            // such as "02" gives 1.
            addressType = "2".equals(element.getAttribute(TYPE_ATTRIBUTE)) ? 2 : 1;
            for (int i = 0; i < ATTRIBUTES.length; i++)
            {
                // Every slot is overwritten, so a slot whose attribute is absent becomes null even
                // if it held a value before.
                values[i] = element.hasAttribute(ATTRIBUTES[i]) ? element.getAttribute(ATTRIBUTES[i]) : null;
            }
        }
    }
}
