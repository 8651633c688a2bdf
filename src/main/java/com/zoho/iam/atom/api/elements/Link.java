/*
 * Models an Atom link element with rel and href attributes, which it writes into a DOM tree and
 * reads back from one.
 */
package com.zoho.iam.atom.api.elements;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Link implements Atom {
	public static final String TAGNAME = "link";

	public static final String REL_ATTRIBUTE = "rel";

	public static final String HREF_ATTRIBUTE = "href";

	/**
	 * Both fields start as empty strings, so a default-constructed Link writes rel and href
	 * attributes with empty values, not missing ones.
	 */
	private String rel = "", href = "";

	public Link() {
		super();
	}

	public Link(String rel, String href) {
		super();
		this.rel = rel;
		this.href = href;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	@Override
	public void appendNode(Document document, Element root) {
		Element linkEle = document.createElementNS(APIConstants.ATOM_NAMESPACE, "atom:" + TAGNAME);
		linkEle.setAttribute(REL_ATTRIBUTE, rel);
		linkEle.setAttribute(HREF_ATTRIBUTE, href);
		root.appendChild(linkEle);
	}

	@Override
	public void initNode(Node node) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			Element element = (Element) node;
			// DOM getAttribute returns an empty string for an absent attribute, so a missing rel
			// or href reads back as empty, never null; a non-element node leaves both fields
			// unchanged.
			this.rel = element.getAttribute(REL_ATTRIBUTE);
			this.href = element.getAttribute(HREF_ATTRIBUTE);
		}
	}

}
