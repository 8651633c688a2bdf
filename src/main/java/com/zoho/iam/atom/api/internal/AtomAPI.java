/*
 * The contract the servlet drives: feed lists one page of a collection, get, create, update and
 * delete act on a single entry, and convertToObject parses a request body into an Entry. Each call
 * receives the org id that authorize resolved.
 */
package com.zoho.iam.atom.api.internal;

import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.AtomURI;
import com.zoho.iam.atom.Entry;
import com.zoho.iam.atom.Feed;

import javax.servlet.http.HttpServletRequest;

public interface AtomAPI {   
	
	
	public Entry  get(long ZOID,AtomURI atomURI) throws APIException;
	
	/**
	 * startIndex and total come from request parameters, defaulting to 0 and 20.
	 */
	public Feed feed(long ZOID,AtomURI atomURI,int startIndex,int total) throws APIException;
	
	public Entry create(long ZOID,AtomURI atomURI,Entry entry) throws APIException;
	
	public Entry update(long ZOID,AtomURI atomURI,Entry entry) throws APIException;
	
	public boolean delete(long ZOID,AtomURI atomURI) throws APIException;
	
	public Entry convertToObject(AtomURI atomURI,HttpServletRequest request);  
	
	public boolean validate(Entry entry) throws APIException;
	
}
