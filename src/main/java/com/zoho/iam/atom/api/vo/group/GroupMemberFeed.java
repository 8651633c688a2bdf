/*
 * Represents a feed of group members, pairing Feed's common children with a list of
 * GroupMemberEntry items. appendNode creates an atom:feed root with zb and openSearch prefix
 * declarations when none is given, lets Feed write into it, then adds each member. initNode
 * rebuilds the list from every zb:member found under the node.
 */
package com.zoho.iam.atom.api.vo.group;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;
import com.zoho.iam.atom.Feed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a class for Group Member Feed. It extends Feed so that this will be
 * a atom element.
 *
 */
public class GroupMemberFeed extends Feed implements Atom
{
	private List<GroupMemberEntry> groupMembers = null;

	/**
	 * Default Constructor of this class.
	 */
	public GroupMemberFeed()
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
	public GroupMemberFeed(String id, String lastUpdatedTime, String title)
	{
		super(id, lastUpdatedTime, title);
	}

	public void addGroupMember(GroupMemberEntry groupMember)
	{
		if(this.groupMembers == null)
			this.groupMembers = new ArrayList<>();

		this.groupMembers.add(groupMember);
	}

	public List<GroupMemberEntry> getGroupMembers()
	{
		return this.groupMembers;
	}

	public void setGroupMembers(ArrayList<GroupMemberEntry> groupMembers)
	{
		this.groupMembers = groupMembers;
	}

	@Override
	public void appendNode(Document document, Element root)
	{
		if (root == null)
		{
			root = document.createElementNS(APIConstants.ATOM_NAMESPACE, "atom:feed");
			root.setAttribute("xmlns:zb",	APIConstants.ZB_NAMESPACE);
			root.setAttribute("xmlns:openSearch", APIConstants.OPEN_SEARCH_NAMESPACE);
			// This root becomes the document element, so a null root is only valid on an empty
			// document.
			document.appendChild(root);
		}
		super.appendNode(document, root);
		if (root == null)
		{
			return;
		}

		if (this.groupMembers != null)
		{
			for (GroupMemberEntry groupMember : this.groupMembers)
			{
				// Passing the feed root selects the member's short form, so each member appears as
				// a zb:member child carrying only its email and flags.
				groupMember.appendNode(document, root);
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

			// Members are matched by zb:member rather than atom entry, which is the form
			// appendNode writes for them; every descendant match counts.
			NodeList groupMembersList = element.getElementsByTagNameNS(APIConstants.ZB_NAMESPACE, GroupMemberEntry.TAGNAME);
			// The list is sized to the match count and replaced on every call, so a feed with no
			// members leaves an empty list.
			this.groupMembers = new ArrayList<>(groupMembersList.getLength());
			for (int i = 0; i < groupMembersList.getLength(); i++)
			{
				GroupMemberEntry groupMember = new GroupMemberEntry();
				groupMember.initNode(groupMembersList.item(i));
				this.groupMembers.add(groupMember);
			}
		}
	}

}
