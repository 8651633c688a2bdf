/*
 * Represents one group member as an Atom entry with a fixed group-member category, an email
 * address, and moderator and owner flags. appendNode has two output forms. With no root it writes
 * a standalone atom:member document element that declares the zb prefix and includes Entry's
 * common children. With a root it writes only a zb:member element carrying the three attributes.
 * initNode reads those attributes after Entry's own parsing.
 */
package com.zoho.iam.atom.api.vo.group;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;
import com.zoho.iam.atom.Entry;
import com.zoho.iam.atom.api.elements.Category;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is a class for Group Member Entry. It extends Entry so that this will be
 * a atom element.
 *
 */
public class GroupMemberEntry extends Entry implements Atom
{
	public static final String TAGNAME = "member";
	public static final String EMAIL_ADDRESS_ATTRIBUTE = "email";
	public static final String IS_MODERATOR_ATTRIBUTE = "moderator";
	public static final String IS_OWNER_ATTRIBUTE = "owner";

	private static final Category GROUP_MEMBER_CATEGORY=new Category("http://schemas.api.zoho.com/accounts/v1#category","http://schemas.api.zoho.com/accounts/v1#groupmember");

	private String emailAddress = null;
	/**
	 * Moderator and owner are independent flags; GroupEntry counts a member with either one set
	 * among its moderators.
	 */
	private boolean isModerator = false;
	private boolean isOwner = false;

	public GroupMemberEntry()
	{
		super(GROUP_MEMBER_CATEGORY);
	}

	/**
	 * The parameter order is owner then moderator, the reverse of the field order.
	 */
	public GroupMemberEntry(String emailAddress, boolean isOwner, boolean isModerator)
	{
		super(GROUP_MEMBER_CATEGORY);
		this.emailAddress = emailAddress;
		this.isModerator = isModerator;
		this.isOwner = isOwner;
	}

	public String getEmailAddress()
	{
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}

	public boolean isModerator()
	{
		return isModerator;
	}

	public void setModerator(boolean isModerator)
	{
		this.isModerator = isModerator;
	}

	public boolean isOwner()
	{
		return isOwner;
	}

	public void setOwner(boolean isOwner)
	{
		this.isOwner = isOwner;
	}

	@Override
	public void appendNode(Document document, Element root)
	{
		if(root == null)
		{
			Element groupMemberEntryEle = document.createElementNS(APIConstants.ATOM_NAMESPACE, "atom:"+TAGNAME);
			groupMemberEntryEle.setAttribute("xmlns:zb", APIConstants.ZB_NAMESPACE);
			// Flags are written as the literal strings "true" or "false", which initNode reads
			// back.
			groupMemberEntryEle.setAttribute(EMAIL_ADDRESS_ATTRIBUTE, emailAddress);
			groupMemberEntryEle.setAttribute(IS_MODERATOR_ATTRIBUTE, (isModerator ? "true" : "false"));
			groupMemberEntryEle.setAttribute(IS_OWNER_ATTRIBUTE, (isOwner ? "true" : "false"));
			document.appendChild(groupMemberEntryEle);
			super.appendNode(document, groupMemberEntryEle);
		}
		else
		{
			// This nested form leaves out Entry's children, so only the email and the two flags
			// are emitted.
			Element memberElement = document.createElementNS(APIConstants.ZB_NAMESPACE, "zb:"+TAGNAME);
			memberElement.setAttribute(EMAIL_ADDRESS_ATTRIBUTE, emailAddress);
			memberElement.setAttribute(IS_MODERATOR_ATTRIBUTE, (isModerator ? "true" : "false"));
			memberElement.setAttribute(IS_OWNER_ATTRIBUTE, (isOwner ? "true" : "false"));
			root.appendChild(memberElement);
		}
	}

	@Override
	public void initNode(Node node)
	{
		if(node.getNodeType() == Node.ELEMENT_NODE)
		{
			super.initNode(node);
			Element element= (Element)node;
			// An absent email attribute reads back as an empty string, not null.
			this.emailAddress = element.getAttribute(EMAIL_ADDRESS_ATTRIBUTE);
			// Any value other than "true", ignoring case, gives false, and so does a missing
			// attribute, which reads as an empty string. For example, "TRUE" gives true and "yes"
			// gives false.
			this.isModerator = "true".equalsIgnoreCase(element.getAttribute(IS_MODERATOR_ATTRIBUTE));
			this.isOwner = "true".equalsIgnoreCase(element.getAttribute(IS_OWNER_ATTRIBUTE));
		}
	}
}
