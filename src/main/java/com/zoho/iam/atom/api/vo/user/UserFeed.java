/*
 * Holds a list of user entries for an Atom feed and turns it into DOM XML and back. appendNode
 * writes the feed element, lets Feed write its own parts, then appends each UserEntry under it in
 * list order. initNode lets Feed read the element, then rebuilds the list by parsing each matching
 * entry element into a new UserEntry.
 */
package com.zoho.iam.atom.api.vo.user;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;
import com.zoho.iam.atom.Entry;
import com.zoho.iam.atom.Feed;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Representation of Users feed from Zoho IAM
 *
 */
public class UserFeed extends Feed implements Atom
{
    /**
     * Stays null until addUserEntry, setUserEntries or initNode sets it, so getUserEntries can
     * return null on a feed that was never filled.
     */
    private ArrayList<UserEntry> userEntries = null;
    
    public UserFeed ()
    {
    }
    
    public UserFeed (String ID, String lastUpdatedTime, String title)
    {
        super (ID, lastUpdatedTime, title);
    }
    
    public void addUserEntry (UserEntry userEntry)
    {
        if (userEntries == null)
        {
            userEntries = new ArrayList<UserEntry> ();
        }
        userEntries.add (userEntry);
    }

    public ArrayList<UserEntry> getUserEntries ()
    {
        return userEntries;
    }

    public void setUserEntries (ArrayList<UserEntry> userEntries)
    {
        this.userEntries = userEntries;
    }

    @Override
    public void appendNode (Document root, Element parent)
    {
        // With no parent, this feed becomes the document's root element and declares the zb and
        // openSearch namespace prefixes that nested elements rely on; with a parent, the entries
        // are written straight into that element.
        if (parent == null)
        {
            parent = root.createElementNS (APIConstants.ATOM_NAMESPACE, "atom:feed");
            parent.setAttribute ("xmlns:zb", APIConstants.ZB_NAMESPACE);
            parent.setAttribute ("xmlns:openSearch", APIConstants.OPEN_SEARCH_NAMESPACE);
            root.appendChild (parent);
        }
        super.appendNode (root, parent);
        if (parent == null)
        {
            return;
        }
        if (userEntries != null)
        {
            for (UserEntry userEntry : userEntries)
            {
                userEntry.appendNode (root, parent);
            }
        }
    }

    @Override
    public void initNode (Node node)
    {
        if (node.getNodeType () == Node.ELEMENT_NODE)
        {
            super.initNode (node);
            Element element = (Element)node;
            // The list is replaced rather than extended, so entries added before parsing are
            // dropped.
            userEntries = new ArrayList<UserEntry> (); 
            // getElementsByTagNameNS searches all descendants in document order, so entry elements
            // nested at any depth are collected, not just direct children.
            NodeList userEntriesList = element.getElementsByTagNameNS(APIConstants.ATOM_NAMESPACE, Entry.TAGNAME);
            UserEntry userEntry = null;
            for (int i=0; i<userEntriesList.getLength (); i++)
            {
                userEntry = new UserEntry ();
                userEntry.initNode (userEntriesList.item (i));
                userEntries.add (userEntry);
            }
        }
    }
}
