/*
 * Atom feed element that holds an id, an updated value, a title, OpenSearch paging figures and the
 * feed's own links, and converts them to and from W3C DOM. appendNode writes these parts in a
 * fixed order. It creates the root atom:feed element itself when no parent is passed. initNode
 * rebuilds every field from a parsed element and replaces earlier values. The paging setters
 * create the SearchResults holder on first use, so total, start index and page size can be set in
 * any order.
 */
package com.zoho.iam.atom;

import com.zoho.iam.atom.api.elements.ID;
import com.zoho.iam.atom.api.elements.Link;
import com.zoho.iam.atom.api.elements.SearchResults;
import com.zoho.iam.atom.api.elements.Title;
import com.zoho.iam.atom.api.elements.Updated;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Feed implements Atom {
	
	public static final String TAGNAME = "feed";
	
	private ID id = null;
	
	private Updated updated = null;
	
	private Title title = null;
	
	private SearchResults searchResults = null;
	
	private ArrayList<Link> links = null;
				
	public Feed() {
		//do nothing
	}
	
	public Feed(String ID,String lastUpdatedTime,String title) {
		this.id = new ID(ID);
		this.updated = new Updated(lastUpdatedTime);
		this.title = new Title(title);
	}
	
	public ID getId() {
		return id;
	}
	
	public void setId(ID id) {
		this.id = id;
	}
	
	public Updated getUpdated() {
		return updated;
	}
	
	public void setUpdated(Updated updated) {
		this.updated = updated;
	}
	
	public Title getTitle() {
		return title;
	}
	
	public void setTitle(Title title) {
		this.title = title;
	}
	
	public SearchResults getSearchResults() {
		return searchResults;
	}
	
	public void setSearchResults(SearchResults searchResults) {
		this.searchResults = searchResults;
	}
	
	
	public void setTotalResults(int totalResults) {
		// Creates the holder on first use; setStartIndex and setItemsPerPage do the same. The
		// holder's other figures keep whatever defaults SearchResults gives them.
		if(this.searchResults==null) {
			this.searchResults = new SearchResults();
		}
		this.searchResults.setTotalResults(totalResults);
	}
	
	public void setStartIndex(int startIndex) {
		if(this.searchResults==null) {
			this.searchResults = new SearchResults();
		}
		this.searchResults.setStartIndex(startIndex);
	}
	
	public void setItemsPerPage(int itemsPerPage) {
		if(this.searchResults==null) {
			this.searchResults = new SearchResults();
		}
		this.searchResults.setItemsPerPage(itemsPerPage); 
	}
	
	public int getTotalResults() {
		// Returns -1 when no paging data has been set or parsed. The two getters below use the
		// same sentinel.
		if(searchResults	!=null) {
			return searchResults.getTotalResults();
		} else {
			return -1;
		}
	}
	
	public int getStartIndex() {
		if(searchResults	!=null) {
			return searchResults.getStartIndex();
		} else {
			return -1;
		}
	}
	
	public int getItemsPerPage() {
		if(searchResults	!=null) {
			return searchResults.getItemsPerPage();
		} else {
			return -1;
		}
	}
	
	public ArrayList<Link> getLinks() {
		return links;
	}
	
	public void addLink(Link link) {
		if(this.links ==null) {
			this.links = new ArrayList<Link>();
		}
		this.links.add(link);
	}
	
	@Override
	public void appendNode(Document root, Element parent) {
		
		// With no parent, the feed becomes the document's root element. Under DOM rules, appending
		// it to a Document that already has a root element throws a DOMException.
		if(parent == null) {
		
			parent = root.createElementNS(APIConstants.ATOM_NAMESPACE,"atom:feed");
			// The zb and openSearch prefix bindings are declared on the feed element itself; the
			// atom prefix comes from createElementNS.
			parent.setAttribute("xmlns:"+APIConstants.ZB_NAMESPACE_PREFIX, APIConstants.ZB_NAMESPACE);
			parent.setAttribute("xmlns:"+APIConstants.OPEN_SEARCH_NAMESPACE_PREFIX, APIConstants.OPEN_SEARCH_NAMESPACE);
			root.appendChild(parent);
		}
		
		if(id!=null) {
			this.id.appendNode(root, parent);
		}
		
		if(updated!=null) {
			this.updated.appendNode(root, parent);			
		}
		
		if(title!=null) {
			title.appendNode(root, parent);			
		}
		
		if(this.searchResults!=null) {
			this.searchResults.appendNode(root, parent);
		}
		
		if (this.links != null) {
            for (Link link : this.links) {
                link.appendNode(root, parent);
            }
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zoho.iam.atom.Atom#initNode(org.w3c.dom.Node)
	 */
	@Override
	public void initNode(Node node) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			
			Element feedElement = (Element) node;
			// Unlike Entry.initNode, every field is replaced with a fresh object even if it was
			// already set. When a tag is absent, that object is left unparsed instead of null.
			id = new ID();
			// Matches descendants at any depth and takes the first in document order. If the feed
			// has no id of its own, one inside a nested entry would be used; the same holds for
			// updated and title.
			NodeList idList=feedElement.getElementsByTagNameNS(APIConstants.ATOM_NAMESPACE,ID.TAGNAME);
			if(idList.getLength()>0){
				id.initNode(idList.item(0));
			}
			updated = new Updated();
			NodeList updatedList=feedElement.getElementsByTagNameNS(APIConstants.ATOM_NAMESPACE,Updated.TAGNAME);
			if(updatedList.getLength()>0){
				updated.initNode(updatedList.item(0));
			}
			title = new Title();
			NodeList titleList=feedElement.getElementsByTagNameNS(APIConstants.ATOM_NAMESPACE,Title.TAGNAME);
			if(titleList.getLength()>0){
				title.initNode(titleList.item(0));
			}
			links = new ArrayList<Link>();
			NodeList linkList=feedElement.getChildNodes();	// the feed's own links, not those of its entries
			for(int i=0;i<linkList.getLength();i++){
				// Text and other nodes without a namespace have a null local name or URI, so they
				// fail these checks and are skipped.
				if(!Link.TAGNAME.equals(linkList.item(i).getLocalName()) || !APIConstants.ATOM_NAMESPACE.equals(linkList.item(i).getNamespaceURI())){
					continue;
				}
				Link link = new Link();
				link.initNode(linkList.item(i));
				links.add(link);
			}
			searchResults = new SearchResults();
			// SearchResults is given the whole feed node and finds its own elements within it.
			searchResults.initNode(node);
		}
		
	}

}
