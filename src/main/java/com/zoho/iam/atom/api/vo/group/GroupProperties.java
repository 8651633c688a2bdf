/*
 * Carries a group's name, display name, description and unique id between Java and a namespaced
 * XML element. appendNode writes each non-null field as an attribute of a new zb:group-properties
 * child of the given parent. initNode reads the fields back from an element node, so a written
 * group round-trips through the two methods. The exception is that missing name, display name or
 * description attributes come back as empty strings rather than null, because DOM getAttribute
 * returns an empty string for an absent attribute.
 */
package com.zoho.iam.atom.api.vo.group;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Name, display name, description and unique id of a group.
 */
public class GroupProperties implements Atom
{
    public static final String TAGNAME = "group-properties";
    private static final String GROUPNAME_ATTRIBUTE = "groupname";
    private static final String DISPLAYNAME_ATTRIBUTE = "displayname";
    private static final String DESCRIPTION_ATTRIBUTE = "description";
    private static final String UNIQUE_ID_ATTRIBUTE = "unique-id";

    /**
     * The three-argument constructor leaves this null, and only setUniqueId or initNode fill it;
     * while it is null it is left out of the XML.
     */
    private String uniqueId = null;
    private String groupName = null;
    private String displayName = null;
    private String description = null;

    public GroupProperties()
    {
    }

    public GroupProperties(String groupName, String displayName, String description)
    {
        this.groupName = groupName;
        this.displayName = displayName;
        this.description = description;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getDescription()
    {
        return description;
    }

    public String getUniqueId()
    {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId)
    {
        this.uniqueId = uniqueId;
    }

    @Override
    public void appendNode(Document root, Element parent)
    {
        Element propertiesElement = root.createElementNS(APIConstants.ZB_NAMESPACE, "zb:" + TAGNAME);
        // Pairs each attribute name with its field so that one loop can skip the null values; the
        // order of this table is the order in which setAttribute is called.
        String[][] attributes = {{GROUPNAME_ATTRIBUTE, groupName}, {DISPLAYNAME_ATTRIBUTE, displayName},
                {DESCRIPTION_ATTRIBUTE, description}, {UNIQUE_ID_ATTRIBUTE, uniqueId}};
        for (String[] attribute : attributes)
        {
            if (attribute[1] != null)
            {
                propertiesElement.setAttribute(attribute[0], attribute[1]);
            }
        }
        parent.appendChild(propertiesElement);
    }

    @Override
    public void initNode(Node node)
    {
        // Text, comment and other non-element nodes are ignored and leave every field as it was.
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            Element element = (Element) node;
            groupName = element.getAttribute(GROUPNAME_ATTRIBUTE);
            displayName = element.getAttribute(DISPLAYNAME_ATTRIBUTE);
            description = element.getAttribute(DESCRIPTION_ATTRIBUTE);
            // Unlike the other three fields, the unique id stays null when its attribute is
            // missing. For example, an element carrying only groupname yields groupName set,
            // displayName and description as "", and uniqueId null.
            uniqueId = element.hasAttribute(UNIQUE_ID_ATTRIBUTE) ? element.getAttribute(UNIQUE_ID_ATTRIBUTE) : null;
        }
    }
}
