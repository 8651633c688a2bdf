/*
 * Handler supplied through MetaRegister: subclasses implement authorize and may map virtual
 * identifiers.
 */
package com.zoho.iam.rest;

import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

public abstract class ICRESTUriHandler {
	
	public abstract void authorize(ICRESTUri uri, ICRESTConstants.Method method,
			ICRESTRepresentation rr) throws ICRESTException;

		/**
		 * By default the placeholder name itself becomes the identifier.
		 */
		public String getNodeIdentifier(String identifier) {
			return identifier;
		}
}
