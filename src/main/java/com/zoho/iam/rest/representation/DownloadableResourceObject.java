/*
 * Carries a file name, content type and raw bytes for a download response instead of JSON fields.
 * Each ResourceObject method throws UnsupportedOperationException, so callers read it only through
 * the three getters; ICRESTRepresentation.toJSONObject calls toJSONObject on each resource object
 * it holds, which throws for this type.
 */
package com.zoho.iam.rest.representation;

import org.json.JSONObject;

public class DownloadableResourceObject implements ResourceObject {

	private String contentType;
	private byte[] content;
	private String fileName;

	public DownloadableResourceObject(String name, String contentType) {
		// Content stays null here, and no setter exists to fill it later.
		this(name, contentType, null);
	}

	/**
	 * @param fileName - Downloadable file name
	 * @param contentType - Downloadable file content type
	 * @param content - Downloadable file content
	 */
	public DownloadableResourceObject(String fileName, String contentType, byte[] content) {
		this.fileName = fileName;
		this.contentType = contentType;
		this.content = content;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * Returns the stored array itself, so changes by the caller alter this object's content.
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * Throws instead of returning an empty object, so no JSON is built from a download.
	 */
	@Override
	public JSONObject toJSONObject() {
		throw new UnsupportedOperationException("No supported");
	}

	@Override
    public Object get(String fieldName) {
	    throw new UnsupportedOperationException("No supported");
    }

	@Override
	public boolean getBoolean(String fieldName) {
		throw new UnsupportedOperationException("No supported");
	}

	@Override
	public int getInt(String fieldName) {
		throw new UnsupportedOperationException("No supported");
	}

	@Override
	public long getLong(String fieldName) {
		throw new UnsupportedOperationException("No supported");
	}

	@Override
    public double getDouble(String fieldName) {
	    throw new UnsupportedOperationException("No supported");
    }

	@Override
	public boolean has(String fieldName) {
		throw new UnsupportedOperationException("No supported");
	}

	@Override
	public ResourceObject remove(String fieldName) {
		throw new UnsupportedOperationException("No supported");
	}
}
