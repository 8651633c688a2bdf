/*
 * Holds the three OpenSearch paging counters (total results, start index and items per page) and
 * converts them to and from elements in the OpenSearch namespace. appendNode writes three sibling
 * elements directly under the caller's root, with no wrapper element. initNode searches the given
 * element's descendants for each tag independently, so any counter can be present or absent on its
 * own.
 */
package com.zoho.iam.atom.api.elements;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchResults implements Atom {
	/**
	 * -1 marks a counter that was never set or parsed, and appendNode writes it out as the text
	 * "-1".
	 */
	private int totalResults = -1, startIndex = -1, itemsPerPage = -1;

	public static final String TAGNAME_TOTALRESULTS = "totalResults";
	public static final String TAGNAME_STARTINDEX = "startIndex";
	public static final String TAGNAME_ITEMSPERPAGE = "itemsPerPage";

	public int getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}

	@Override
	public void appendNode(Document document, Element root) {
		// Each int becomes decimal text by string concatenation, so 25 is written as "25". The
		// elements are always appended in the order total, start, items.
		Element totalResultsEle = document.createElementNS(APIConstants.OPEN_SEARCH_NAMESPACE, "openSearch:" + TAGNAME_TOTALRESULTS);
		totalResultsEle.setTextContent(totalResults + "");
		root.appendChild(totalResultsEle);

		Element startIndexEle = document.createElementNS(APIConstants.OPEN_SEARCH_NAMESPACE, "openSearch:" + TAGNAME_STARTINDEX);
		startIndexEle.setTextContent(startIndex + "");
		root.appendChild(startIndexEle);

		Element itemsPerPageEle = document.createElementNS(APIConstants.OPEN_SEARCH_NAMESPACE, "openSearch:" + TAGNAME_ITEMSPERPAGE);
		itemsPerPageEle.setTextContent(itemsPerPage + "");
		root.appendChild(itemsPerPageEle);
	}

	@Override
	public void initNode(Node node) {
		// A non-element node leaves all three counters as they were.
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			Element element = (Element) node;
			// getElementsByTagNameNS matches all descendants, so only the first match in document
			// order is read for each counter.
			NodeList totalResultsList = element.getElementsByTagNameNS(APIConstants.OPEN_SEARCH_NAMESPACE, TAGNAME_TOTALRESULTS);
			if (totalResultsList.getLength() > 0) {
				try {
					// Text is trimmed before parsing, so " 10 " gives 10. Non-numeric text is
					// caught and ignored, and the field keeps its earlier value, which is -1 if it
					// was never set.
					totalResults = Integer.parseInt((totalResultsList.item(0)).getTextContent().trim());
				} catch (NumberFormatException e) {
				}
			}
			NodeList startIndexList = element.getElementsByTagNameNS(APIConstants.OPEN_SEARCH_NAMESPACE, TAGNAME_STARTINDEX);
			if (startIndexList.getLength() > 0) {
				try {
					startIndex = Integer.parseInt((startIndexList.item(0)).getTextContent().trim());
				} catch (NumberFormatException e) {
				}
			}
			NodeList itemsPerPageList = element.getElementsByTagNameNS(APIConstants.OPEN_SEARCH_NAMESPACE, TAGNAME_ITEMSPERPAGE);
			if (itemsPerPageList.getLength() > 0) {
				try {
					itemsPerPage = Integer.parseInt((itemsPerPageList.item(0)).getTextContent().trim());
				} catch (NumberFormatException e) {
				}
			}
		}
	}
}
