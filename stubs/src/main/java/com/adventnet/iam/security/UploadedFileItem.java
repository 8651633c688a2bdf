// Stand-in for a file part that the request-security filter has accepted from a multipart request.
package com.adventnet.iam.security;

import javax.servlet.http.Part;

public class UploadedFileItem {

	private final String fieldName;
	private final String fileName;
	private final long size;

	UploadedFileItem(Part part) {
		fieldName = part.getName();
		fileName = part.getSubmittedFileName();
		size = part.getSize();
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFileName() {
		return fileName;
	}

	public long getSize() {
		return size;
	}
}
