/*
 * Base class for resource handlers in which every operation, authorize and handleSuccessHook
 * included, throws ICRESTException with UNSUPPORTED_OPERATION until a subclass overrides it. A
 * handler therefore overrides only the operations it supports, and the rest answer with that error
 * code. handleResponse is the only member whose default succeeds.
 */
package com.zoho.iam.rest;

import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.List;

import org.json.JSONObject;

public abstract class ICRESTResourceHandler {
	
	public void handleSuccessHook(ICRESTUri restUri,ICRESTConstants.Method method) throws ICRESTException{
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public void authorize(ICRESTUri restUri,ICRESTConstants.Method method,ICRESTRepresentation rr) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Returns a long total for restUri, unlike search and fetchAll, which return the resource
	 * objects themselves.
	 */
	public long count(ICRESTUri restUri) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * fetch, fetchMulti and fetchAll differ by target: one id, an array of ids, or the whole
	 * collection named by restUri.
	 */
	public ResourceObject fetch(ICRESTUri restUri, String id) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public List<ResourceObject> fetchMulti(ICRESTUri restUri, String[] ids) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public List<ResourceObject> fetchAll(ICRESTUri restUri) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public List<ResourceObject> search(ICRESTUri restUri) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * The single-object form returns one WriteResourceObject; createAll takes a list of payloads
	 * and returns a list of results.
	 */
	public WriteResourceObject create(ICRESTUri restUri, ResourceObject payload) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public List<WriteResourceObject> createAll(ICRESTUri restUri, List<ResourceObject> payload) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public WriteResourceObject update(ICRESTUri restUri, String id, ResourceObject payload) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Applies one shared payload to every id in the array, unlike the overload below, which takes
	 * a list of payloads and no separate ids.
	 */
	public List<WriteResourceObject> updateMulti(ICRESTUri restUri, String[] ids, ResourceObject payload) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public List<WriteResourceObject> updateMulti(ICRESTUri restUri, List<ResourceObject> payload) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * Parent-id variants of updateMulti, taking either one shared payload or a list of payloads
	 * alongside the array of parent ids.
	 */
	public List<WriteResourceObject> updateMultiParent(ICRESTUri restUri, String[] parentIds, ResourceObject payload) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public List<WriteResourceObject> updateMultiParent(ICRESTUri restUri, String[] parentIds, List<ResourceObject> payload) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public WriteResourceObject patch(ICRESTUri restUri, ResourceObject payload) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public List<WriteResourceObject> patchAll(ICRESTUri restUri, List<ResourceObject> patchRequest) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}
	
	/**
	 * The delete family reports its outcome as a boolean rather than returning resource objects.
	 */
	public boolean delete(ICRESTUri restUri, String id) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public boolean deleteMulti(ICRESTUri restUri, String[] ids) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public boolean deleteAll(ICRESTUri restUri) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	/**
	 * The default returns the response unchanged; a subclass can override it to rewrite the JSON
	 * for a given URI and method.
	 */
	public JSONObject handleResponse(ICRESTUri restUri, ICRESTConstants.Method method, JSONObject response) throws ICRESTException {
		return response;
	}
	
}
