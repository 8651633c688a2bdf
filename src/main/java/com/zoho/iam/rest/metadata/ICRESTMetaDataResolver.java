/*
 * Keeps, for each base URI, an unmodifiable map of top-level resource metadata, and resolves a
 * request path to the first node whose pattern matches, checking each node before its children.
 * init must run before any lookup, since the outer map is null until then. Lookups lowercase the
 * name, so only lowercase keys are found.
 */
package com.zoho.iam.rest.metadata;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICRESTMetaDataResolver {

	private static Map<String, Map<String, ICRESTMetaData>> resourceMetaDataMap = null;	
	
	public static void init(String baseURI, Map<String, ICRESTMetaData> rmdMap) {
		Map<String, ICRESTMetaData> map = Collections.unmodifiableMap(rmdMap);
		
		if(resourceMetaDataMap == null) {
			resourceMetaDataMap = new HashMap<String, Map<String, ICRESTMetaData>>();
		}
		resourceMetaDataMap.put(baseURI, map);
	}

	public static ICRESTMetaData getResourceMetaData(String baseURI, String uniqueName) {
		Map<String, ICRESTMetaData> rmdMap = getResourceMetaDataMap(baseURI);

		if(rmdMap == null) {
			return null;
		}

		return rmdMap.get(uniqueName.toLowerCase());
	}
	
	public static Map<String, ICRESTMetaData> getResourceMetaDataMap(String baseURI) {
		return resourceMetaDataMap.get(baseURI);
	}

	/**
	 * The root name is the second split element because paths start with '/', e.g. "/users/5"
	 * gives "users". When no root has that key, as with custom paths, every registered root is
	 * searched.
	 */
	public static ICRESTMetaData resolve(String uri, String baseURI) {
		String[] nodes = uri.split("/");
		String rootResource = nodes.length > 1 ? nodes[1] : "";
		
		ICRESTMetaData rootRMD = getResourceMetaData(baseURI, rootResource);
		
		if (rootRMD == null) {// Need to check against all resources
			return resolveWithAllResources(uri, baseURI);
		}

		return resolve(uri, rootRMD);
	}

	/**
	 * A parent is tested before its sub-resources, so when both match, the parent wins.
	 */
	private static ICRESTMetaData resolve(String uri, ICRESTMetaData rmd) {
		if (rmd.match(uri)) {
			return rmd;
		}

		return resolve(uri, rmd.getSubResources());
	}

	private static ICRESTMetaData resolve(String uri, List<ICRESTMetaData> rmds) {
		if (rmds != null) {
			for (ICRESTMetaData rmd : rmds) {
				ICRESTMetaData resolved = resolve(uri, rmd);

				if (resolved != null) {
					return resolved;
				}
			}
		}

		return null;
	}

	private static ICRESTMetaData resolveWithAllResources(String uri, String baseURI) {
		Map<String, ICRESTMetaData> rmd = resourceMetaDataMap.get(baseURI);
		
		for (Map.Entry<String, ICRESTMetaData> e : rmd.entrySet()) {
			ICRESTMetaData resolved = resolve(uri, e.getValue());

			if (resolved != null) {
				return resolved;
			}
		}

		return null;
	}
	
}
