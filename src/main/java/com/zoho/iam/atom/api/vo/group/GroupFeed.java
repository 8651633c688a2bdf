/*
 * Represents a feed of groups: Feed handles the common feed children, and this class adds a list
 * of GroupEntry items. appendNode builds an atom:feed root declaring the zb and openSearch
 * prefixes when none is given, lets Feed write into it, then appends each group. initNode replaces
 * the list with one GroupEntry for each atom entry found under the node.
 */
package com.zoho.iam.atom.api.vo.group;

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
 * This is a class for Group Feed. It extends Feed so that this will be
 * a atom element.
 * 
 * 
 */
public class GroupFeed extends Feed implements Atom
{
	private ArrayList<GroupEntry> groupEntries = null;

	/**
	 * Default Constructor of this class.
	 */
	public GroupFeed()
	{
		// default constructor
	}

	/**
	 * Constructor of this class with initial values.
	 * 
	 * @param id
	 * @param lastUpdatedTime
	 * @param title
	 */
	public GroupFeed(String id, String lastUpdatedTime,	String title)
	{
		super(id, lastUpdatedTime, title);
	}

	public void addGroupEntry(GroupEntry groupEntry)
	{
		if(this.groupEntries == null)
			this.groupEntries = new ArrayList<GroupEntry>();

		this.groupEntries.add(groupEntry);
	}

	public ArrayList<GroupEntry> getGroupEntries()
	{
		return this.groupEntries;
	}

	public void setGroupEntries(ArrayList<GroupEntry> groupEntries)
	{
		this.groupEntries = groupEntries;
	}

	@Override
	public void appendNode(Document document, Element root)
	{
		if (root == null)
		{
			// This root becomes the document element, so a null root is only valid on an empty
			// document.
			root = document.createElementNS(APIConstants.ATOM_NAMESPACE, "atom:feed");
			root.setAttribute("xmlns:zb",	APIConstants.ZB_NAMESPACE);
			root.setAttribute("xmlns:openSearch", APIConstants.OPEN_SEARCH_NAMESPACE);
			document.appendChild(root);
		}
		super.appendNode(document, root);
		if (root == null)
		{
			return;
		}

		if (this.groupEntries != null)
		{
			for (GroupEntry groupEntry : this.groupEntries)
			{
				// Passing the feed root makes each GroupEntry nest its atom:entry here instead of
				// becoming the document element.
				groupEntry.appendNode(document, root);
			}
		}
	}

	@Override
	public void initNode(Node node)
	{
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			super.initNode(node);
			Element element = (Element) node;

			// The list is replaced on every call, dropping earlier entries; a feed with no entries
			// yields an empty list, not null.
			this.groupEntries = new ArrayList<GroupEntry>();

			// getElementsByTagNameNS matches all descendants in document order, not only direct
			// children of the feed.
			NodeList groupEntriesList = element.getElementsByTagNameNS(APIConstants.ATOM_NAMESPACE, Entry.TAGNAME);
			for (int i = 0; i < groupEntriesList.getLength(); i++)
			{
				GroupEntry groupEntry = new GroupEntry();
				groupEntry.initNode(groupEntriesList.item(i));
				this.groupEntries.add(groupEntry);
			}
		}
	}

}
