package com.zoho.iam.atom.api.elements;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is a class for id.It will implement Atom
 * so that this will be a atom element.
 * 
 *
 */
public class ID implements Atom
{
	/**
	 * tagname for id element.
	 */
	public static final String TAGNAME = "id";

	/**
	 * id value will be stored here.
	 */
	private String ID = null;

	/**
	 * Constructor of this class.
	 */
	public ID()
	{
		//default constructor
	}

	/**
	 * Constructor of this class with id value.
	 * @param id id value.
	 */
	public ID(String id)
	{
		this.ID = id;
	}

	/**
	 * Returns value of this id.
	 * @return String Returns id value.
	 */
	public String getID()
	{
		return this.ID;
	}

	/**
	 * set value for this id.
	 * @param id id value.
	 */
	public void setID(String id)
	{
		this.ID = id;
	}

	@Override
	public void appendNode(Document document, Element root)
	{
		Element idElement = document.createElementNS(APIConstants.ATOM_NAMESPACE,"atom:"+TAGNAME);
		idElement.setTextContent(this.ID);
		root.appendChild(idElement);
	}

	@Override
	public void initNode(Node node)
	{
		if(node.getNodeType() == Node.ELEMENT_NODE)
		{
			Element element= (Element)node;
			this.ID = element.getTextContent();
		}
	}

}
