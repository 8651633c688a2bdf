/*
 * Turns an organization's id, names and contact email into an Atom entry and reads them back.
 * appendNode builds the atom:entry element itself when it is given no parent, lets the Entry
 * superclass add its content, and then appends a zb:org-properties child holding the non-null
 * fields. initNode lets the superclass read the entry, then takes the fields from the first
 * zb:org-properties element found beneath it. Through the attribute helper, fields missing from
 * the XML stay null rather than becoming empty strings.
 */
package com.zoho.iam.atom.api.vo.user;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Entry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Representation of an organization Atom entry.
 */
public class OrgEntry extends Entry
{
    public static final String TAGNAME = "org-properties";
    private static final String ZOID_ATTRIBUTE = "zoid";
    private static final String FULLNAME_ATTRIBUTE = "fullname";
    private static final String DISPLAYNAME_ATTRIBUTE = "displayname";
    private static final String SCREENNAME_ATTRIBUTE = "screenname";
    private static final String CONTACT_EMAIL_ATTRIBUTE = "contact-email";

    private String zoid = null;
    private String fullName = null;
    private String displayName = null;
    private String screenName = null;
    private String contactEmail = null;

    public OrgEntry()
    {
    }

    public OrgEntry(String zoid, String fullName, String displayName, String screenName, String contactEmail)
    {
        this.zoid = zoid;
        this.fullName = fullName;
        this.displayName = displayName;
        this.screenName = screenName;
        this.contactEmail = contactEmail;
    }

    public String getZOID()
    {
        return zoid;
    }

    public String getFullName()
    {
        return fullName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getScreenName()
    {
        return screenName;
    }

    public String getContactPersonEmailAddress()
    {
        return contactEmail;
    }

    @Override
    public void appendNode(Document root, Element parent)
    {
        // A null parent makes this entry the document's top element. It gets the Atom namespace,
        // declares the zb prefix explicitly for its children, and is attached to the document
        // before anything is added to it.
        if (parent == null)
        {
            parent = root.createElementNS(APIConstants.ATOM_NAMESPACE, "atom:entry");
            parent.setAttribute("xmlns:zb", APIConstants.ZB_NAMESPACE);
            root.appendChild(parent);
        }
        // Superclass content is appended first, so it comes before the org-properties child within
        // the entry.
        super.appendNode(root, parent);
        Element orgElement = root.createElementNS(APIConstants.ZB_NAMESPACE, "zb:" + TAGNAME);
        String[][] attributes = {{ZOID_ATTRIBUTE, zoid}, {FULLNAME_ATTRIBUTE, fullName},
                {DISPLAYNAME_ATTRIBUTE, displayName}, {SCREENNAME_ATTRIBUTE, screenName},
                {CONTACT_EMAIL_ATTRIBUTE, contactEmail}};
        for (String[] attribute : attributes)
        {
            if (attribute[1] != null)
            {
                orgElement.setAttribute(attribute[0], attribute[1]);
            }
        }
        parent.appendChild(orgElement);
    }

    @Override
    public void initNode(Node node)
    {
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            super.initNode(node);
            // getElementsByTagNameNS searches all descendants, not only direct children. It
            // matches by namespace URI and local name, so the prefix used in the source document
            // does not matter.
            NodeList list = ((Element) node).getElementsByTagNameNS(APIConstants.ZB_NAMESPACE, TAGNAME);
            // With no org-properties element, the fields keep their earlier values; with several,
            // only the first in document order is read.
            if (list.getLength() > 0)
            {
                Element element = (Element) list.item(0);
                zoid = attribute(element, ZOID_ATTRIBUTE);
                fullName = attribute(element, FULLNAME_ATTRIBUTE);
                displayName = attribute(element, DISPLAYNAME_ATTRIBUTE);
                screenName = attribute(element, SCREENNAME_ATTRIBUTE);
                contactEmail = attribute(element, CONTACT_EMAIL_ATTRIBUTE);
            }
        }
    }

    /**
     * Returns null for a missing attribute instead of the empty string that getAttribute gives, so
     * absent fields stay absent if the entry is appended again.
     */
    private static String attribute(Element element, String name)
    {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
