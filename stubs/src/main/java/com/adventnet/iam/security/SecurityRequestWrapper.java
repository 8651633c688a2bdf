// Stand-in for the request-security filter's request wrapper: one wrapper per request, the URL's
// action rule, the body read once as UTF-8 text, and multipart file parts as UploadedFileItems.
package com.adventnet.iam.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.Part;

public class SecurityRequestWrapper extends HttpServletRequestWrapper {

	private static final String ATTRIBUTE = SecurityRequestWrapper.class.getName();

	private final ActionRule urlRule;
	private String streamContent;

	private SecurityRequestWrapper(HttpServletRequest request) {
		super(request);
		ActionRule rule = (ActionRule) request.getAttribute("urlrule");
		if (rule == null) {
			// Every URL reaching this wrapper is served as an API
			rule = new ActionRule(request.getRequestURI().substring(request.getContextPath().length()), true);
			request.setAttribute("urlrule", rule);
		}
		urlRule = rule;
	}

	public static SecurityRequestWrapper getInstance(HttpServletRequest request) {
		if (request instanceof SecurityRequestWrapper) {
			return (SecurityRequestWrapper) request;
		}
		SecurityRequestWrapper wrapper = (SecurityRequestWrapper) request.getAttribute(ATTRIBUTE);
		if (wrapper == null) {
			wrapper = new SecurityRequestWrapper(request);
			request.setAttribute(ATTRIBUTE, wrapper);
			if (wrapper.isMultipartRequest()) {
				wrapper.publishUploadedFiles();
			}
		}
		return wrapper;
	}

	public ActionRule getURLActionRule() {
		return urlRule;
	}

	public boolean isMultipartRequest() {
		String type = getContentType();
		return type != null && type.toLowerCase().startsWith("multipart/form-data");
	}

	public String getFilteredStreamContent() {
		if (streamContent == null) {
			try (InputStream in = getInputStream()) {
				streamContent = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return streamContent;
	}

	public int getIntegerParameter(String name, int defaultValue) {
		try {
			return Integer.parseInt(getParameter(name));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String getDecryptedAndFilteredStreamContent() {
		return getFilteredStreamContent();
	}

	private void publishUploadedFiles() {
		List<UploadedFileItem> items = new ArrayList<>();
		try {
			for (Part part : getParts()) {
				if (part.getSubmittedFileName() != null) {
					items.add(new UploadedFileItem(part));
				}
			}
		} catch (IOException | ServletException e) {
			throw new IAMSecurityException("UNABLE_TO_IMPORT");
		}
		setAttribute("MULTIPART_FORM_REQUEST", items);
	}
}
