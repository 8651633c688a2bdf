package com.zoho.iam.atom.api.elements;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is a class for Category.It will implement Atom so that this will be a
 * atom element.
 * 
 * 
 */
public class Category implements Atom
{
	/**
	 * Tagname of the category element.
	 */
	public static final String TAGNAME = "category";

	/**
	 * scheme attribute of category element.
	 */
	public static final String SCHEME_ATTRIBUTE = "scheme";

	/**
	 * term attribute of category element.
	 */
	public static final String TERM_ATTRIBUTE = "term";

	/**
	 * scheme value will be stored here.
	 */
	private String scheme = "";

	/**
	 * term value will be stored here.
	 */
	private String term = "";

	/**
	 * Constructor of this class.
	 */
	public Category()
	{
		// default constructor
	}

	/**
	 * Constructor of this class with scheme and term.
	 * 
	 * @param scheme
	 *            category scheme.
	 * @param term
	 *            category term.
	 */
	public Category(String scheme, String term)
	{
		this.scheme = scheme;
		this.term = term;
	}

	/**
	 * Returns scheme of this category.
	 * 
	 * @return String Returns scheme value.
	 */
	public String getScheme()
	{
		return this.scheme;
	}

	/**
	 * Set scheme to this category.
	 * 
	 * @param scheme
	 *            category scheme.
	 */
	public void setScheme(String scheme)
	{
		this.scheme = scheme;
	}

	/**
	 * Returns term of this category.
	 * 
	 * @return String Returns term value.
	 */
	public String getTerm()
	{
		return this.term;
	}

	/**
	 * Set term to this category.
	 * 
	 * @param term
	 *            category term.
	 */
	public void setTerm(String term)
	{
		this.term = term;
	}

	@Override
	public void appendNode(Document document, Element root)
	{
		Element categoryElement = document.createElementNS(
						APIConstants.ATOM_NAMESPACE, "atom:" + TAGNAME);
		categoryElement.setAttribute(SCHEME_ATTRIBUTE, scheme);
		categoryElement.setAttribute(TERM_ATTRIBUTE, term);
		root.appendChild(categoryElement);
	}

	@Override
	public void initNode(Node node)
	{
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			Element element = (Element) node;
			this.scheme = element.getAttribute(SCHEME_ATTRIBUTE);
			this.term = element.getAttribute(TERM_ATTRIBUTE);
		}
	}

}
