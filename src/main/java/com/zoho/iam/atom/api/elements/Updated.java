/*
 * Wraps the text of an Atom updated element, writing it as an atom:updated child of the given root
 * and reading it back from a node's text content.
 */
package com.zoho.iam.atom.api.elements;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Updated implements Atom
{
	public static final String TAGNAME = "updated";

	private String time = null;

	public Updated()
	{
		//default constructor
	}

	public Updated(String time)
	{
		this.time = time;
	}

	public String getTime()
	{
		return this.time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	@Override
	public void appendNode(Document document, Element root)
	{
		Element updatedElement = document.createElementNS(APIConstants.ATOM_NAMESPACE,"atom:"+TAGNAME);
		// The time string is written exactly as stored; a null time leaves the element with no
		// text.
		updatedElement.setTextContent(this.time);
		root.appendChild(updatedElement);
	}

	@Override
	public void initNode(Node node)
	{
		if(node.getNodeType() == Node.ELEMENT_NODE)
		{
			Element element= (Element)node;
			// getTextContent joins the text of all descendants; a non-element node leaves time
			// unchanged.
			this.time = element.getTextContent();
		}
	}

}
