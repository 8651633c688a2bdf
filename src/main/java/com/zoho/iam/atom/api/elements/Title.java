/*
 * Wraps the text of an Atom title element, writing it as an atom:title child of the given root and
 * reading it back from a node's text content.
 */
package com.zoho.iam.atom.api.elements;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Title implements Atom
{
	private String title = null;

	public static final String TAGNAME = "title";

	public Title()
	{
		//default constructor
	}

	public Title(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public void appendNode(Document document, Element root)
	{
		Element titleElement = document.createElementNS(APIConstants.ATOM_NAMESPACE,"atom:"+TAGNAME);
		// With a null title, DOM setTextContent adds no text node, so the element is written
		// empty.
		titleElement.setTextContent(this.title);
		root.appendChild(titleElement);
	}

	@Override
	public void initNode(Node node)
	{
		if(node.getNodeType() == Node.ELEMENT_NODE)
		{
			Element element= (Element)node;
			// getTextContent joins the text of all descendants; a non-element node leaves the
			// title unchanged.
			this.title = element.getTextContent();
		}
	}

}
