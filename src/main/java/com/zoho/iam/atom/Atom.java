package com.zoho.iam.atom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface Atom {
	
	/**
	 * This method is used to initialize the atom document from W3C Node <b>node</b> 
	 * @param node - w3c Node object.
	 */
	public void initNode(Node  node);

	/**
	 * This method is used to append the object into W3C Document <b>root</b>
	 * @param root - W3C Document
	 * @param parent - W3C Element
	 */
	public void appendNode(Document  root,Element parent);
}
