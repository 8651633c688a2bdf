/*
 * Loads the REST configuration at init and sends GET, POST, PUT and DELETE through one handler.
 * The handler resolves the method and URI, optionally labels the instrumentation request, derives
 * the server base URL and stores it on ICRESTUri for the request. It then builds the input
 * representation, runs it through ICRESTAdapter and writes JSON. Any exception becomes an error
 * representation from ICRESTManager, written with whatever metadata was resolved, and the server
 * URL is cleared afterwards.
 */
package com.zoho.iam.rest.servlet;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.iam.rest.ICRESTAdapter;
import com.zoho.iam.rest.ICRESTConfiguration;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTManager;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.metadata.ICRESTMetaData;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.Request;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ICRESTServlet extends HttpServlet {

	private static final long serialVersionUID = -5247291636670183302L;

	// Loads the root YAML named by the init parameter before any request builds an ICRESTUri
	@Override
	public void init() throws ServletException {
		ICRESTConfiguration.initRESTConfig(getServletContext().getRealPath(getInitParameter("config_file")));
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request,response);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request,response);
	}
	
	@Override
	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request,response);
	}
	
	@Override
	protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request,response);
	}
	
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Declared outside the try so the catch can pass whatever was resolved; each stays null if
		// the failure came earlier.
		ICRESTMetaData rmd = null;
		ICRESTUri restURI = null;
		ICRESTConstants.Method method = null;
		try {
			method = ICRESTManager.getRequestMethod(request);
			// setDirectExternalRequest returns the URI, so the marked instance is the one kept.
			restURI = ICRESTManager.getRestURI(request).setDirectExternalRequest(true);
			rmd = restURI.getRMD();

			if(ICRESTConfiguration.getICRESTHandler().isInstrumentaionEnabled()) {
				SecurityRequestWrapper securityRequestWrapper = SecurityRequestWrapper.getInstance(request);
				String url = securityRequestWrapper.getURLActionRule().getPath();
				// The instrumentation URL is the matched rule path plus the method name, so one
				// path splits by HTTP method.
				url += "?method="+method;

				Request instrumentationRequest = InstrumentManager.getCurrentRequest();
				if (instrumentationRequest != null) {
					instrumentationRequest.setURL(url);
				}
			}

			// Server URL is the request URL without the REST URI part (and any trailing slash)
			String serverURL = request.getRequestURL().toString();
			// For a 40-character request URL ending in "/" and a 10-character URI, the substring
			// keeps the first 29 characters.
			int trailingSlashLength = serverURL.endsWith("/") ? 1 : 0;
			serverURL = serverURL.substring(0, serverURL.length() - restURI.getURI().length() - trailingSlashLength);
			ICRESTUri.setRESTServerURL(serverURL);
			ICRESTRepresentation representation = ICRESTManager.getRESTRepresentation(restURI, method,request);
			ICRESTRepresentation output = ICRESTAdapter.processAPI(restURI, method,representation);
			response.setContentType(ICRESTConstants.ContentType.JSON.toString());
			ICRESTManager.writeResponse(request, response, restURI.getRMD(), output);
			
		} catch(Exception ex) {
			// restURI and method may still be null here when resolution itself failed.
			ICRESTRepresentation rr = ICRESTManager.handleException(request, restURI,method, ex, null);
			ICRESTManager.writeResponse(request, response, rmd, rr);
		} finally {
			// Cleared in finally so no later call reads this request's server URL, whether it
			// succeeded or failed.
			ICRESTUri.setRESTServerURL(null);
		}
		
	}
}
