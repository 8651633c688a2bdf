/*
 * Maps one email address and its confirmed and primary flags to and from a zb:email XML element.
 * appendNode writes all three attributes, and initNode reads them back from an element node. Any
 * flag value other than a case-insensitive "true" is treated as false.
 */
package com.zoho.iam.atom.api.vo.user;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An email address of a user or a group, with its confirmed and primary flags.
 */
public class UserEmailEntry implements Atom
{
    public static final String TAGNAME = "email";
    private static final String ADDRESS_ATTRIBUTE = "address";
    private static final String CONFIRMED_ATTRIBUTE = "confirmed";
    private static final String PRIMARY_ATTRIBUTE = "primary";

    private String emailAddress = null;
    private boolean isConfirmed = false;
    private boolean isPrimary = false;

    public UserEmailEntry()
    {
    }

    public UserEmailEntry(String email, boolean isConfirmed, boolean isPrimary)
    {
        this.emailAddress = email;
        this.isConfirmed = isConfirmed;
        this.isPrimary = isPrimary;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public boolean isPrimary()
    {
        return isPrimary;
    }

    public boolean isConfirmed()
    {
        return isConfirmed;
    }

    @Override
    public void appendNode(Document root, Element parent)
    {
        Element emailElement = root.createElementNS(APIConstants.ZB_NAMESPACE, "zb:" + TAGNAME);
        emailElement.setAttribute(ADDRESS_ATTRIBUTE, emailAddress);
        // Booleans are written as "true" or "false", which initNode reads back exactly.
        emailElement.setAttribute(CONFIRMED_ATTRIBUTE, isConfirmed + "");
        emailElement.setAttribute(PRIMARY_ATTRIBUTE, isPrimary + "");
        parent.appendChild(emailElement);
    }

    @Override
    public void initNode(Node node)
    {
        // Non-element nodes leave the previous values untouched.
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            Element element = (Element) node;
            // A missing address attribute reads as an empty string, not null.
            emailAddress = element.getAttribute(ADDRESS_ATTRIBUTE);
            isConfirmed = "true".equalsIgnoreCase(element.getAttribute(CONFIRMED_ATTRIBUTE));
            isPrimary = "true".equalsIgnoreCase(element.getAttribute(PRIMARY_ATTRIBUTE));
        }
    }
}
