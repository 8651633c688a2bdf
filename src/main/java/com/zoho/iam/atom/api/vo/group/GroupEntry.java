/*
 * Represents one group as an Atom entry tagged with a fixed group category, carrying optional
 * properties, a member list and email addresses. appendNode creates an atom:entry that declares
 * the zb prefix and attaches it to the document or the given root. Entry then writes its common
 * children, followed by properties, members and emails in that order. initNode runs the reverse:
 * after Entry parses the common parts, it fills each of the three fields from zb-namespace
 * descendants, but only while that field is still null. Owners, moderators and plain members share
 * one list, and getModerators and getMembers split it on read.
 */
package com.zoho.iam.atom.api.vo.group;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;
import com.zoho.iam.atom.Entry;
import com.zoho.iam.atom.api.elements.Category;
import com.zoho.iam.atom.api.vo.user.UserEmailEntry;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupEntry extends Entry implements Atom
{
	/**
	 * A single static Category instance is handed to Entry by every GroupEntry constructor.
	 */
	private static final Category GROUP_CATEGORY=new Category("http://schemas.api.zoho.com/accounts/v1#category","http://schemas.api.zoho.com/accounts/v1#group");
	private GroupProperties properties = null;
	/**
	 * Holds owners, moderators and plain members together; it stays null until set, added to or
	 * parsed.
	 */
	private List<GroupMemberEntry> members = null;
	private List<UserEmailEntry> emailAddresses = null;

	public GroupEntry()
	{
		super(GROUP_CATEGORY);
	}

	public GroupEntry(String groupName, String displayName, String description,List<UserEmailEntry> emailAddress,List<GroupMemberEntry> members)
	{
		super(GROUP_CATEGORY);
		// The three name values go into a new GroupProperties, while both lists are stored by
		// reference, so later changes the caller makes to them show up in this entry.
		this.properties = new GroupProperties(groupName, displayName, description);
		this.emailAddresses = emailAddress;
		this.members = members;
	}

	public GroupProperties getProperties()
	{
		return properties;
	}

	public void setProperties(GroupProperties properties)
	{
		this.properties = properties;
	}

	public void setMembers(List<GroupMemberEntry> members)
	{
		this.members = members;
	}

	/**
	 * Returns the whole unfiltered list, possibly null. getMembers, by contrast, drops owners and
	 * moderators.
	 */
	public List<GroupMemberEntry> getAllMembers()
	{
		return members;
	}

	public void addMember(GroupMemberEntry groupMemberEntry)
	{
		if(this.members == null)
			this.members = new ArrayList<GroupMemberEntry>();

		this.members.add(groupMemberEntry);
	}

	public void addEmailAddress(UserEmailEntry userEmailEntry)
	{
		if(this.emailAddresses == null)
		{
			this.emailAddresses = new ArrayList<UserEmailEntry>();
		}

		this.emailAddresses.add(userEmailEntry);
	}

	public List<UserEmailEntry> getEmailAddresses()
	{
		return emailAddresses;
	}

	public void setEmailAddresses(List<UserEmailEntry> emailAddresses)
	{
		this.emailAddresses = emailAddresses;
	}

	/**
	 * Collects, in list order, the members flagged as moderator or owner. It returns null rather
	 * than an empty list when none qualify or the list is null or empty. For example, members
	 * flagged (owner), (moderator) and (neither) give a two-item list.
	 */
	public List<GroupMemberEntry> getModerators()
	{
		if(members != null && !members.isEmpty())
		{
			List<GroupMemberEntry> moderators = new ArrayList<GroupMemberEntry>();
			for(GroupMemberEntry groupMemberEntry : members)
			{
				if((groupMemberEntry.isModerator()) || groupMemberEntry.isOwner())
					moderators.add(groupMemberEntry);
			}
			return moderators.isEmpty() ? null : moderators;
		}

		return null;
	}

	/**
	 * Complement of getModerators: keeps only members with both flags false and likewise returns
	 * null instead of an empty list.
	 */
	public List<GroupMemberEntry> getMembers()
	{
		if(members != null && !members.isEmpty())
		{
			List<GroupMemberEntry> grpMembers = new ArrayList<GroupMemberEntry>();
			for(GroupMemberEntry groupMemberEntry : members)
			{
				if((!groupMemberEntry.isModerator()) && !groupMemberEntry.isOwner())
					grpMembers.add(groupMemberEntry);
			}
			return grpMembers.isEmpty() ? null : grpMembers;
		}

		return null;
	}

	/**
	 * Returns the first address for which isPrimary is true, or null when none matches or the list
	 * is null.
	 */
	public UserEmailEntry getPrimaryEmail()
	{
		if(emailAddresses !=null)
		{
			for(UserEmailEntry ue : emailAddresses)
			{
				if(ue.isPrimary())
					return ue;
			}
		}
		return null;
	}

	public int getMembersCount()
	{
		// Counts every member, owners and moderators included, and gives 0 when the list is null.
		return this.members == null ? 0 : this.members.size();
	}

	@Override
	public void appendNode(Document document, Element root)
	{
		Element groupEntryEle = document.createElementNS(APIConstants.ATOM_NAMESPACE, "atom:entry");
		groupEntryEle.setAttribute("xmlns:zb", APIConstants.ZB_NAMESPACE);

		// Without a root the entry becomes the document element; with one, such as a feed, it is
		// nested inside it.
		if(root == null)
			document.appendChild(groupEntryEle);
		else
			root.appendChild(groupEntryEle);

		// Entry writes first, so its children come before properties, members and emails in the
		// output.
		super.appendNode(document, groupEntryEle);
		if(properties != null)
			this.getProperties().appendNode(document, groupEntryEle);
		if(members != null)
		{
			// Each member receives a non-null root here, so it is written in its short zb:member
			// form without Entry's children.
			for(GroupMemberEntry gme : this.members)
				gme.appendNode(document, groupEntryEle);
		}
		if(emailAddresses != null)
		{
			for(UserEmailEntry userEmailEntry : emailAddresses)
				userEmailEntry.appendNode(document, groupEntryEle);
		}
	}

	@Override
	public void initNode(Node node)
	{
		if(node.getNodeType() == Node.ELEMENT_NODE)
		{
			super.initNode(node);
			Element element= (Element)node;

			// Each block fills a field only while it is null, so calling initNode on an entry that
			// already holds properties, members or emails keeps the existing value instead of
			// merging.
			if(this.properties == null)
			{
				NodeList propertiesList  = element.getElementsByTagNameNS(APIConstants.ZB_NAMESPACE, GroupProperties.TAGNAME);
				if(propertiesList.getLength() > 0)
				{
					this.setProperties(new GroupProperties());
					this.getProperties().initNode(propertiesList.item(0));
				}
			}

			if(this.members == null)
			{
				// Descendant search: every zb:member anywhere under this entry is taken, in
				// document order.
				NodeList groupMembersList  = element.getElementsByTagNameNS(APIConstants.ZB_NAMESPACE, GroupMemberEntry.TAGNAME);
				if(groupMembersList.getLength() > 0)
				{
					this.members = new ArrayList<GroupMemberEntry>();
					for(int i=0; i<groupMembersList.getLength(); i++)
					{
						GroupMemberEntry gme = new GroupMemberEntry();
						gme.initNode(groupMembersList.item(i));
						this.members.add(gme);
					}
				}
			}

			if(this.emailAddresses == null)
			{
				// Email entries are found by UserEmailEntry's tag name in the zb namespace and
				// parsed one by one, in document order.
				NodeList userEmailsList  = element.getElementsByTagNameNS(APIConstants.ZB_NAMESPACE, UserEmailEntry.TAGNAME);
				if(userEmailsList.getLength() > 0)
				{
					this.emailAddresses = new ArrayList<UserEmailEntry>();
					for(int i=0; i<userEmailsList.getLength(); i++)
					{
						UserEmailEntry groupEmail = new UserEmailEntry();
						groupEmail.initNode(userEmailsList.item(i));
						this.emailAddresses.add(groupEmail);
					}
				}
			}
		}
	}
}
