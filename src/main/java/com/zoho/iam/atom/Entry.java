/*
 * Atom entry that holds an optional category, a list of links and an updated value, and moves them
 * to and from W3C DOM elements. appendNode writes the children into an element the caller
 * supplies, in the order category, links, updated. initNode fills only the fields that are still
 * null, so values set before parsing are kept and not overwritten.
 */
package com.zoho.iam.atom;

import com.zoho.iam.atom.api.elements.Category;
import com.zoho.iam.atom.api.elements.Link;
import com.zoho.iam.atom.api.elements.Updated;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Entry implements Atom {

	public static final String TAGNAME = "entry";
	
	private Category category = null;
	
	/**
	 * Stays null until addLink, setLinks or initNode creates it. appendNode therefore checks for
	 * null before iterating.
	 */
	private List<Link> links = null;
		
	private Updated updated = null;
			
	public Entry () {
		//do nothing
	}

	public Entry(Category category) {
		this.category = category;
	}

	public void addLink(Link link) {
		if(this.links ==null) {
			this.links = new ArrayList<Link>();
		}
		this.links.add(link);
	}
	
	/**
	 * @return the category
	 */
	public Category getCategory() {
		return category;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(Category category) {
		this.category = category;
	}

	/**
	 * @return the links
	 */
	public List<Link> getLinks() {
		return links;
	}

	/**
	 * @param links
	 *            the links to set
	 */
	public void setLinks(List<Link> links) {
		this.links = links;
	}

	/**
	 * @return the updated
	 */
	public Updated getUpdated() {
		return updated;
	}

	/**
	 * @param updated
	 *            the updated to set
	 */
	public void setUpdated(Updated updated) {
		this.updated = updated;
	}

	/* (non-Javadoc)
	 * @see com.zoho.iam.atom.Atom#appendNode(org.w3c.dom.Document, org.w3c.dom.Element)
	 */
	@Override
	public void appendNode(Document root, Element entry) {
		// Nothing is created here. Each present part appends itself under the caller's entry
		// element, and null parts are skipped.
		if (category != null) {
			category.appendNode(root, entry);
		}

		if (this.links != null) {
            for (Link link : this.links) {
                link.appendNode(root, entry);
            }
		}
	
		if (updated != null) {
			updated.appendNode(root, entry);
		}
	}

	/* (non-Javadoc)
	 * @see com.zoho.iam.atom.Atom#initNode(org.w3c.dom.Node)
	 */
	@Override
	public void initNode(Node node) {
		// Non-element nodes, such as text or comments, are ignored and leave every field
		// unchanged.
		if (node.getNodeType() == Node.ELEMENT_NODE) {

			Element entry = (Element) node;
			if (this.links == null) {
				this.links = new ArrayList<Link>();
				// getElementsByTagNameNS matches descendants at any depth in the Atom namespace,
				// not only direct children.
				NodeList links = entry.getElementsByTagNameNS( APIConstants.ATOM_NAMESPACE, Link.TAGNAME);
				int length = links.getLength();
				for (int i = 0; i < length; i++) {
					Link aLink = new Link();
					aLink.initNode(links.item(i));
					this.links.add(aLink);
				}
			}
			
			if (this.category == null) {
				NodeList catogeriesList = entry.getElementsByTagNameNS( APIConstants.ATOM_NAMESPACE, Category.TAGNAME);
				// Only the first category in document order is used. If there is none, category
				// stays null.
				if(catogeriesList.getLength() >0) {
					category = new Category();
					category.initNode(catogeriesList.item(0));
				}
			}
		
			if (this.updated==null) {
				// Unlike category, an Updated object is created even when no updated element
				// exists. After parsing, getUpdated is therefore non-null and appendNode passes it
				// on.
				updated = new Updated();
				NodeList updatedList = entry.getElementsByTagNameNS( APIConstants.ATOM_NAMESPACE, Updated.TAGNAME);
				if(updatedList.getLength()>0) {
					updated.initNode(updatedList.item(0));
				}
			}
		}
	}

}
