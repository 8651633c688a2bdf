/*
 * Serves downloads for the files test API: fetch returns a downloadable object for any id.
 */
package com.zoho.iam.rest.testapi;

import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.representation.DownloadableResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;

import java.nio.charset.StandardCharsets;

/** Downloadable resource: only "readme" has content. */
public class FilesResource extends ICRESTResourceHandler {

	@Override
	public ResourceObject fetch(ICRESTUri restUri, String id) {
		// Only "readme" gets bytes; any other id gets a name and type with no content, which the
		// servlet answers with 404.
		return "readme".equals(id)
				? new DownloadableResourceObject("read me.txt", "text/plain", "hello".getBytes(StandardCharsets.UTF_8))
				: new DownloadableResourceObject(id, "text/plain");
	}
}
