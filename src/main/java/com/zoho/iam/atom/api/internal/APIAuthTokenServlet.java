/*
 * Issues an org-scoped auth token over POST (GET is handled the same way), either from a login and
 * password or by exchanging an existing auth token. Credentials take precedence: the authtoken
 * parameter is used only when login or password is absent. Each failure path writes an ERROR property
 * through writeErrorResponse and then returns. A user not found here may instead be redirected to the
 * data centre that holds it. On success, the token and its expiry are sent as JSON when the
 * accept-type override header says json, and otherwise as a Java properties listing.
 */
package com.zoho.iam.atom.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgUPAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.util.RESTConstants;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class APIAuthTokenServlet extends HttpServlet {

	static final Logger logger = Logger.getLogger(APIAuthTokenServlet.class.getName());
	private static final long serialVersionUID = 4247438955641276331L;		
	public static final String DCLCSRF_PARAM_NAME = "iamdccsrf";

	
	protected void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
		doPost(req, response);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {		
		try{
			SecurityRequestWrapper request = SecurityRequestWrapper.getInstance(req);
	
			String userName = request.getParameter("login");
			String password = request.getParameter("password");
			String authToken = request.getParameter("authtoken");
			// A missing validity parameter defaults to -1, which is passed unchanged to either
			// token-creation call.
			int validity = request.getIntegerParameter("validity", -1);
			
			OrgUPAuthToken addOrgUPAuthToken = null;		
			// Both login and password must be present; if only one is given, control falls through
			// to the authtoken branch.
			if(userName != null && password != null )
			{
				
				User user = Util.USERAPI.getUser(userName);
				if(user == null ){					
					if (GeoDCHandler.isGeoDCHandlerEnabled()) {
						SystemResourceProto.DCLocation location= GeoDCHandler.getUserLocation(userName);
						// The request is redirected only when the user's recorded location differs
						// from this server's location, so a user whose location is this one still
						// gets U110.

						if( location != null && !DCLUtil.getLocation().equals(location.getLocation()) ){								
							DCLUtil.setDCLCookies(response, location);
							// The target URL is the other location's server URL followed by the
							// same path info and query string, if any; status 307 keeps the method
							// and the form body, so a posted login and password go along.
							//writing 'iamdccsrf' as part of redirection
							String query = request.getQueryString();
							response.setStatus(HttpServletResponse.SC_TEMPORARY_REDIRECT);
							response.setHeader("Location", location.getServerUrl()+request.getPathInfo()+"?"+(query == null ? "" : query+"&")+DCLCSRF_PARAM_NAME+"="+
									com.zoho.accounts.internal.util.Util.generateDCCsrfCookie(userName));
							return;
						}
					}
					writeErrorResponse(response, "U110");
					return;
				}
				if(user.getZOID()==-1L){
					writeErrorResponse(response, "API101");
					return;
				}
				addOrgUPAuthToken = CSPersistenceAPIImpl.addOrgUPAuthToken(user,password,validity);
			}
			else if(authToken!=null){
				// The given token is resolved to a ZUID, then to a ZOID, then to an Org, and any
				// link that is missing yields API100.
				Long ZUID = CSPersistenceAPIImpl.getZIDForUniqueToken(authToken);
				if(ZUID==null){
					writeErrorResponse(response, "API100");
					return;
				}
				long ZOID = Util.USERAPI.getZOID(ZUID);
				if(ZOID==-1L){
					writeErrorResponse(response, "API100");
					return;
				}
				else 
				{
					Org org = Util.ORGAPI.getOrg(ZOID);
			
					if(org == null){
						writeErrorResponse(response, "API100");
						return;
					}
					addOrgUPAuthToken = CSPersistenceAPIImpl.addOrgUPAuthToken(ZUID, org, validity);
				}
			}
			else{
				writeErrorResponse(response, "API100");
				return;
			}

			// Both token-creation calls can return null, and that case is answered with API100.
			if(addOrgUPAuthToken == null){
				writeErrorResponse(response, "API100");
				return;
			}
		
			// The header value is compared case-insensitively, so JSON and json both select the
			// JSON body.
			if(req.getHeader(RESTConstants.HTTPHeader.ACCEPT_TYPE_OVERRIDE.getName())!=null && 
					req.getHeader(RESTConstants.HTTPHeader.ACCEPT_TYPE_OVERRIDE.getName()).equalsIgnoreCase("json")){
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.put("authtoken", addOrgUPAuthToken.getAuthToken());
				jsonResponse.put("valid_upto", addOrgUPAuthToken.getValidUpto());
				jsonResponse.put("location", DCLUtil.getLocation());
				jsonResponse.put("basedomain", DCLUtil.getPresentLocation().getBasedomain());
				jsonResponse.put("is_prefix", DCLUtil.getPresentLocation().getIsPrefixed());
				if(req.getParameter(DCLCSRF_PARAM_NAME)!=null &&
						!com.zoho.accounts.internal.util.Util.validateDCCsrfCookie(userName, 
								req.getParameter(DCLCSRF_PARAM_NAME), req.getParameter("dsrc"))) {
					response.getOutputStream().write("Try Again".getBytes("UTF-8"));	//No I18N
					return;
				}
				response.getOutputStream().write(jsonResponse.toString().getBytes("UTF-8"));
			}
			else{
				Properties p = new Properties();
				// LOGIN is echoed only on the credential path, because the token-exchange path has
				// no userName.
				if(userName!=null){
					p.setProperty("LOGIN", userName);
				}
				p.setProperty("AUTHTOKEN", addOrgUPAuthToken.getAuthToken());
				p.setProperty("VALID_UPTO", addOrgUPAuthToken.getValidUpto() + "");		//No I18N	
				p.store(response.getOutputStream(), "");					
			}
		}catch (IAMException ex) {
			Logger.getLogger(APIAuthTokenServlet.class.getName()).log(Level.SEVERE, null, ex);					
			// The exception's own error code is passed to writeErrorResponse as the reported
			// error.
			writeErrorResponse(response, ex.getErrorCodeObj().getErrorCode());
			return;

		} catch (JSONException jex) {
			Logger.getLogger(APIAuthTokenServlet.class.getName()).log(Level.SEVERE, null, jex);	
		}

	}

	/**
	 * Writes a properties body with the single key ERROR; every caller returns right after, so
	 * this is the whole response.
	 */
	private void writeErrorResponse(HttpServletResponse response,String errorResponse) throws IOException{
		Properties p = new Properties();
		if(IAMErrorCode.U110.getErrorCode().equals(errorResponse)){
			errorResponse = "U110";
		} else if(IAMErrorCode.O101.getErrorCode().equals(errorResponse)){
			errorResponse = "API100";		//No I18N
		} else if(IAMErrorCode.Z101.getErrorCode().equals(errorResponse)){
			errorResponse = "API102";		//No I18N
		}
		p.setProperty("ERROR", errorResponse);				//No I18N
		p.store(response.getOutputStream(), "");	
	}
	
}
