/*
 * Turns servlet requests into REST URI objects and request representations, writes representations
 * back as download bytes, an iframe script or JSON, and maps exceptions to error representations.
 * A request's URI is parsed once and cached in the "rest.uri" attribute: the path is split into an
 * optional prefix, a base, a version and the remaining resource path, and GET query parameters and
 * known headers are then copied onto it. Request bodies come either from multipart form fields and
 * uploaded files or from the filtered and optionally decrypted JSON stream. Both are shaped as
 * {resource: {...}} before being wrapped. The error-page helpers rebuild the URI from the
 * forwarded error attributes so that security failures can be reported in the same JSON form.
 */
package com.zoho.iam.rest;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.IAMSecurityException.ErrorInfo;
import com.adventnet.iam.security.JSONTemplateRule;
import com.adventnet.iam.security.ParameterRule;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.iam.rest.ICRESTConstants.Comparator;
import com.zoho.iam.rest.ICRESTConstants.ContentType;
import com.zoho.iam.rest.ICRESTConstants.HTTPHeader;
import com.zoho.iam.rest.ICRESTConstants.Method;
import com.zoho.iam.rest.ICRESTConstants.SecurityErrorCode;
import com.zoho.iam.rest.ICRESTConstants.StatusCode;
import com.zoho.iam.rest.ICRESTUri.Header;
import com.zoho.iam.rest.authorization.ICRESTAuthHeader;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.metadata.ICRESTMetaData;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.DownloadableResourceObject;
import com.zoho.iam.rest.representation.ICRESTCookie;
import com.zoho.iam.rest.representation.ICRESTErrorObject;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.util.ICRESTUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and no state apart from the logger.
 */
public class ICRESTManager {

	private static final Logger LOGGER = Logger.getLogger(ICRESTManager.class.getName());

	/**
	 * Returns null when the body is empty or has no matching form fields. Otherwise it expects a
	 * top-level key equal to the lower-cased resource name, for example "user" for one object or
	 * "user" plus the collection suffix for an array of objects.
	 */
	public static ICRESTRepresentation getRESTRepresentation(ICRESTUri uri, Method method, HttpServletRequest request) throws ICRESTException {

		SecurityRequestWrapper srequest = SecurityRequestWrapper.getInstance(request);

		ICRESTMetaData rmd = uri.getRMD();

		JSONObject requestJSON = null;
		// A multipart request to a resource whose metadata is not marked multipart is rejected
		// before the body is read.
		if(srequest.isMultipartRequest()) {
			if(!rmd.isMultipartResource()) {
				throw new ICRESTException(ICRESTErrorCode.UNPROCESSABLE_API_REQUEST);
			}
			requestJSON = getMultipartRESTRepresentation(request, method, rmd);
		}
		else {
			requestJSON = getJSONRESTRepresentation(request, method, rmd);
		}

		if(requestJSON == null) {
			return null;
		}

		String resourceObjectName = rmd.getResourceName().toLowerCase();
		String collectionObjectName = resourceObjectName+ICRESTConstants.COLLECTION_OBJECT_PARAM_SUFFIX;

		ICRESTRepresentation representation = new ICRESTRepresentation(rmd.getResourceName());
		// If both keys are present, the collection key is used. Collections are refused on
		// instance URIs.
		if(requestJSON.has(collectionObjectName)) {
			if(uri.isInstanceURI()) {
				throw new ICRESTException(ICRESTErrorCode.COLLECTION_OBJECT_NOT_SUPPORTED);
			}

			JSONArray array = requestJSON.optJSONArray(collectionObjectName);
			// A collection value that is not an array gives length 0, so no objects are added.
			int len = array != null ? array.length() : 0;
			for(int i=0; i<len; i++) {
				representation.addResourceObject(new DefaultResourceObject(array.optJSONObject(i)));
			}
			representation.setMultiOperation(true);
		} else {
			representation.addResourceObject(new DefaultResourceObject(requestJSON.optJSONObject(resourceObjectName)));
		}

		// Fails with INVALID_REPRESENTATION when the first resource object, or its JSON, is null.
		if(representation.getResourceObject(0) == null || representation.getResourceObject(0).toJSONObject() == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_REPRESENTATION);
		}

		return representation;
	}

	/**
	 * Builds the same {resource: {param: value}} shape as a JSON body. Only the first value of
	 * each form parameter is kept. File items are stored as UploadedFileItem objects and are put
	 * after the form fields, so a file field replaces a form field with the same inner name.
	 */
	private static JSONObject getMultipartRESTRepresentation(HttpServletRequest request, Method method,  ICRESTMetaData rmd) throws ICRESTException {

		try {
			String resourceName = rmd.getResourceName().toLowerCase();
			JSONObject json = new JSONObject();
			String paramPrefix = resourceName+"[";

			// Form fields are named "resource[param]"; only the inner param name is kept
			Map<String, String[]> paramMap = request.getParameterMap();
			for (Map.Entry<String, String[]> e : paramMap.entrySet()) {
				String key = e.getKey();
				String value = e.getValue()[0];
				if(key.startsWith(paramPrefix)) {
					// Example: resource "user" and key "user[name]" give substring(5) = "name]",
					// and dropping the last character gives "name".
					String paramName = key.substring(resourceName.length()+1);
					paramName = paramName.substring(0,paramName.length()-1);
					json.putOpt(paramName, value);
				}
			}

			// Uploaded files are read from the MULTIPART_FORM_REQUEST request attribute. When that
			// attribute is absent, only form fields are used.
			List<UploadedFileItem> items = (List<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
			if(items!=null) {
				for(UploadedFileItem item : items) {
					String field = item.getFieldName();
					if(field.startsWith(paramPrefix)) {
						String paramName = field.substring(resourceName.length()+1);
						paramName = paramName.substring(0,paramName.length()-1);
						json.putOpt(paramName, item);
					}
				}
			}

			// Returning null makes the caller return a null representation instead of an empty
			// object.
			if(json.length() < 1) {
				return null;
			}

			return new JSONObject().putOpt(resourceName, json);
		} catch (JSONException e) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_REPRESENTATION);
		}
	}

	private static JSONObject getJSONRESTRepresentation(HttpServletRequest request, Method method,  ICRESTMetaData rmd) throws ICRESTException {

		SecurityRequestWrapper srequest = SecurityRequestWrapper.getInstance(request);

		String content = null;
		// The decrypted stream is used only when the URL action rule enables partial payload
		// encryption and the payload-encryption feature is enabled. The feature check defaults to
		// false.
		if(srequest.getURLActionRule().isRequestPartialPayloadEncryptionEnabled() && ICRESTConfiguration.getICRESTHandler().isFeatureEnabled(ICRESTConstants.PAYLOADENCRYPTION, false)) {
			content = srequest.getDecryptedAndFilteredStreamContent();
		}
		else {
			content = srequest.getFilteredStreamContent();
		}

		// An absent or empty body yields null, which the caller passes back as no representation.
		if(content==null || content.isEmpty()) {
			return null;
		}
		try {
			return new JSONObject(content);
		} catch (JSONException e) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_REPRESENTATION);
		}
	}

	/**
	 * The method-override header takes precedence over the real HTTP method. Method.valueOf is
	 * case-sensitive and throws IllegalArgumentException for a name that is not an enum constant.
	 */
	public static Method getRequestMethod(HttpServletRequest request) {
		String methodStr = request.getHeader(HTTPHeader.HTTP_METHOD_OVERRIDE.getName());
		if(methodStr==null) {
			methodStr = request.getMethod();
		}		
		return Method.valueOf(methodStr);
	}

	/**
	 * Caches the parsed URI in the "rest.uri" attribute, so later calls during the same request
	 * reuse it without parsing again.
	 */
	public static ICRESTUri getRestURI(HttpServletRequest request) throws ICRESTException {
		if(request.getAttribute("rest.uri")!=null) {
			return (ICRESTUri) request.getAttribute("rest.uri");
		}
		ICRESTUri restURI = getRestURI(request, getRequestMethod(request));
		request.setAttribute("rest.uri", restURI);
		return restURI;
	}

	public static ICRESTUri getRestURI(HttpServletRequest request, Method method) throws ICRESTException {

		// Removes the context path so that only the application-relative path is matched against
		// the prefix and base lists.
		String uriStr = request.getRequestURI().substring(request.getContextPath().length());
		ICRESTUri uri = getRestURI(uriStr).setRemoteIp(request.getRemoteAddr());

		// Query options are read only for GET requests, and only the first value of each parameter
		// is used.
		if(method==Method.GET) {
			Map<String, String[]> parameterMap = request.getParameterMap();
			for (Map.Entry<String, String[]> e : parameterMap.entrySet()) {
				String key = e.getKey();
				String value = e.getValue()[0];
				if(key.equals("include")) {
					uri.include(value);
				}
				else if(key.equals("fields")) {
					uri.fields(value);
				}
				else if(key.equals("sort")) {
					// "-name" sorts descending on "name", while "name" sorts ascending.
					boolean asc = (value.charAt(0)=='-')?false:true;
					if(!asc) value = value.substring(1);
					uri.setSortBy(value, asc);
				}
				else if(key.equals("page")) {
					// per_page is read directly from the request, so the order of parameter
					// iteration doesn't matter. For example, page=2&per_page=50 gives paginate(2,
					// 50), and without per_page the URI's current page size is kept.
					uri.paginate(Integer.parseInt(value), request.getParameter("per_page") == null ? uri.getPerPage() : Integer.parseInt(request.getParameter("per_page")));
				}
				else if(key.startsWith(ICRESTConstants.FILTER_PREFIX)) {
					uri.filter(key, value);
				}
				else if(key.equals("q")) {
					uri.setSearchValue(value);
				}
				else if(key.equals("search_comparator")) {
					// The value is upper-cased before the enum lookup, so "equals" maps to EQUALS.
					// An unknown name throws IllegalArgumentException.
					Comparator comparator = Comparator.valueOf(value.toUpperCase());
					uri.setSearchComparator(comparator);
				}
				else if(key.equals("search_fields")) {
					uri.setSearchFields(value);
				}
				else if(key.equals("module")) {
					uri.modules(value);
				}
			}
		}

		// Each Header constant is copied onto the URI only when the request carries that header.
		for(Header header: Header.values()) {
			String value = request.getHeader(header.getHeaderName());
			if(value!=null) {
				uri.header(header, value);
			}
		}

		// The X-Authorization value is accepted only when it starts with the auth header prefix.
		// Any other value is ignored.
		String authorization = request.getHeader("X-Authorization");
		if(authorization!=null && authorization.startsWith(ICRESTAuthHeader.AUTH_HEADER_PREFIX)) {
			uri.setAuthHeader(new ICRESTAuthHeader(authorization));
		}

		String userAgent = request.getHeader("User-Agent");
		if(userAgent!=null) {
			uri.setUserAgent(userAgent);
		}

		return uri;
	}

	/**
	 * Parses a context-relative path into an ICRESTUri. Throws INVALID_API_URI when no base URI
	 * matches after an optional prefix is removed.
	 */
	private static ICRESTUri getRestURI(String uriStr) throws ICRESTException {

		boolean isiCRESTUri = false;
		boolean isPrefixed = false;
		String reqUri = uriStr;

		String baseURI = null;
		// The first matching prefix wins. The cut goes to the next slash after the prefix, so the
		// segment that follows it is dropped too. For example, a prefix "/p/" and the path
		// "/p/abc/api/v1/x" give indexOf("/", 3) = 6 and the remaining path "/api/v1/x".
		for(String uri: ICRESTUri.PREFIX_URI_LIST) {
			if(uriStr.startsWith(uri)) {
				isiCRESTUri = true;
				isPrefixed = true;
				int prefixIdindex = uriStr.indexOf("/",uri.length());
				uriStr = uriStr.substring(prefixIdindex);
				break;
			}
		}
		// Base matching runs on the path after any prefix has been removed. The first entry in the
		// list that matches is taken.
		for(String uri: ICRESTUri.BASE_URI_LIST) {
			if(uriStr.startsWith(uri)) {
				isiCRESTUri = true;
				baseURI = uri;
				break;
			}
		}

		if(!isiCRESTUri || baseURI == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_API_URI);
		}

		// Example: base "/api/" and path "/api/v1/users/5" give versionIdx = 7, baseNode
		// "/api/v1", version "v1", base name "api" and resource path "/users/5".
		int versionIdx = uriStr.indexOf('/', baseURI.length());

		String baseNode = uriStr.substring(0, versionIdx);
		String[] uriSplits = baseNode.split("/");
		String version = uriSplits[uriSplits.length-1];

		// Strips the first and last characters, so "/api/" becomes "api" before it is used for the
		// instance lookup.
		baseURI = baseURI.substring(1, baseURI.length()-1);
		uriStr = uriStr.substring(versionIdx);

		ICRESTUri uri = ICRESTUri.getInstance(uriStr, baseURI).setBaseURI(baseURI).setVersion(version);

		// A prefixed request must also start with the prefix configured in the current meta
		// register, wrapped in slashes. A mismatch or a missing configuration raises
		// IllegalArgumentException rather than ICRESTException.
		if(isPrefixed) {
			String configuredPrefix = uri.getCurrentMetaRegister().getPrefixURI();
			if(configuredPrefix==null) {
				throw new IllegalArgumentException("Invalid Prefix URI given "+reqUri);
			}
			configuredPrefix="/"+configuredPrefix+"/";
			if(!reqUri.startsWith(configuredPrefix)) {
				throw new IllegalArgumentException("Invalid Prefix URI given "+reqUri);
			}
		}
		return uri;
	}

	/**
	 * Headers and cookies from the representation are set first, because the servlet response must
	 * receive them before any body output is written.
	 */
	public static void writeResponse(HttpServletRequest request, HttpServletResponse response, ICRESTMetaData rmd, ICRESTRepresentation output) throws IOException {
		

		if(output.getHeaders()!=null) {
			for(Map.Entry<String, String> e : output.getHeaders().entrySet()) {
				response.addHeader(e.getKey(), e.getValue());
			}
		}

		if(output.getCookies()!=null) {
			for(ICRESTCookie c : output.getCookies()) {
				ICRESTConfiguration.getICRESTHandler().setCookie(response, c);
			}
		}

		String userAgent = request.getHeader("USER-AGENT");
		// "error.json" is used only when no metadata is available, as with some error responses.
		String fileName = "error.json";

		if(rmd!=null) {
			fileName = rmd.getResourceName()+".json";			

			// For downloadable resources the first resource object is cast to
			// DownloadableResourceObject. Its bytes are written raw with its own content type, and
			// the method returns early.
			if(rmd.isDownloadable()) {
				DownloadableResourceObject dro = (DownloadableResourceObject) output.getResourceObject(0);
				if(dro!=null && dro.getContent()!=null) {
					// User agents that pass this check get the filename* form of
					// Content-Disposition, and others get the plain filename form. In both cases
					// the encoded name has '+' turned back into spaces.
					if(userAgent!=null && (userAgent.indexOf("Gecko")!=-1 && userAgent.indexOf("Firefox")!=-1)) {
						response.setHeader("Content-Disposition", "attachment;filename*=\""+ ICRESTUtil.encode(dro.getFileName()).replace("+", " ") +"\"");
					} else {
						response.setHeader("Content-Disposition", "attachment;filename=\""+ ICRESTUtil.encode(dro.getFileName()).replace("+", " ") +"\"");
					}
					response.setHeader("X-Download-Options", "noopen");
					response.setContentType(dro.getContentType());
					response.getOutputStream().write(dro.getContent());
					return;
				} else {
					// A resource object without content can't be written as JSON
					output.setResourceObjects(null);
					// A status of -1 means none was set. An unset or OK status becomes NOT_FOUND,
					// other statuses are kept, and the empty representation is then written as
					// JSON below.
					if(output.getStatusCode()==-1 || output.getStatusCode()==StatusCode.OK) {
						output.setStatusCode(StatusCode.NOT_FOUND);
					}
				}
			}
			else if(rmd.isMultipartResource() && ICRESTUtil.isFormSubmit(request)) {
				JSONObject json = output.toJSONObject();
				response.setContentType("text/html");
				// Replacing <, > and & with JSON unicode escapes keeps the text valid JSON while
				// preventing it from ending the surrounding script element.
				String jsonStr = json.toString().replace("<", "\\u003c").replace(">", "\\u003e").replace("&", "\\u0026");
				response.getWriter().print("<script>window.top.handleIFrameResponse("+jsonStr+")</script>");
				return;
			}
		}

		// Outside development mode, the JSON is sent as an attachment named after the resource,
		// for example "User.json".
		if(!ICRESTConfiguration.getICRESTHandler().isDevelopmentMode()) {
			if(userAgent!=null && (userAgent.indexOf("Gecko")!=-1 && userAgent.indexOf("Firefox")!=-1)) {
				response.setHeader("Content-Disposition", "attachment;filename*=\""+fileName+"\"");
			}
			else
			{
				response.setHeader("Content-Disposition", "attachment;filename=\""+fileName+"\"");
			}
		}

		response.setHeader("X-Download-Options", "noopen");

		JSONObject json = output.toJSONObject();
		response.setContentType(ContentType.JSON.toString());
		response.getWriter().print(json.toString());
	}

	/**
	 * Passes a null request, so the action-rule lookup is skipped and localized messages are
	 * resolved without a request.
	 */
	public static ICRESTRepresentation handleException(ICRESTUri restURI, Method method, Throwable ex, ICRESTRepresentation representationInRequest)
	{
		return handleException(null, restURI, method, ex, representationInRequest);
	}

	public static ICRESTRepresentation handleException(HttpServletRequest request, ICRESTUri restURI, Method method, Throwable ex, ICRESTRepresentation representationInRequest)
	{ 
		String resourceName = restURI!=null?restURI.getRMD().getResourceName():null;
		ICRESTRepresentation output = new ICRESTRepresentation(resourceName);

		// Unwraps one level when the cause is an ICRESTException, so wrapped REST errors keep
		// their own error code and status.
		Throwable t = ex.getCause();
		if(t instanceof ICRESTException) {
			ex = t;
		}

		// Security exceptions are logged at FINE. All other exceptions are logged at WARNING
		// together with the method and the full URI string.
		if(ex instanceof IAMSecurityException) {
			LOGGER.log(Level.FINE ,null, ex);
		}
		else {
			StringBuilder msgSB = new StringBuilder("Error [").append(method).append("] ");
			msgSB.append(restURI!=null?restURI.toURIString(true):"NULL_URI");
			LOGGER.log(Level.WARNING, msgSB.toString(), ex);
		}


		if(ex instanceof ICRESTException) {
			ICRESTException zex = (ICRESTException) ex;
			output.addError(new ICRESTErrorObject(zex));
			// A status code of -1 on the error code leaves the status unset, so the SERVICE_ERROR
			// default below applies.
			if(zex.getErrorCode().getStatusCode()!=-1) {
				output.setStatusCode(zex.getErrorCode().getStatusCode());
			}
			HashMap<String, Object> customData = zex.getCustomData();
			if(customData!=null) {
				for(String key : customData.keySet()) {
					output.addCustomProperty(key, customData.get(key));
				}
			}
		}
		else if(ex instanceof UnsupportedOperationException) {
			output.setStatusCode(StatusCode.UNSUPPORTED_OPERATION);
		}
		else if(ex instanceof JSONException) {
			output.setStatusCode(StatusCode.BAD_REQUEST);
		}
		else if(ex instanceof IAMSecurityException) {
			IAMSecurityException secEx = (IAMSecurityException)ex;

			// The action rule is taken from the "urlrule" attribute and is only available when a
			// request was passed.
			ActionRule actionRule = request != null ? (ActionRule) request.getAttribute("urlrule") : null;
			ArrayList<ErrorInfo> errorsList = secEx.getErrorsList();
			if(errorsList!=null) {
				for(ErrorInfo errorInfo:errorsList) {

					SecurityErrorCode sec = null;

					try {
						String errorCode = errorInfo.getErrorCode();
						// Example: the decoded code "IAMError:A:B" has "IAMError:" removed and is
						// split into ["A","B"], so "B" is looked up. Any other number of parts
						// keeps the raw code.
						if (errorCode.startsWith("IAMError")) {
							try {
								String[] errors = URLDecoder.decode(errorCode, "UTF-8").substring("IAMError:".length()).split(":");
								if(errors.length == 2) {
									errorCode = errors[1];
								}
							} catch (Exception exc) {
								LOGGER.log(Level.WARNING, "UNABLE TO PARSE SECURITY ERROR CODE. ::: "+errorCode,ex);
							}
						}
						// A code with no SecurityErrorCode constant throws
						// IllegalArgumentException, and that error entry is skipped.
						sec = SecurityErrorCode.valueOf(errorCode);
					}
					catch (IllegalArgumentException e) {
						continue;
					}

					ParameterRule  paramRule = errorInfo.getParameterRule();
					// When the error carries no parameter rule, it is searched for among the JSON
					// template rules of the action rule.
					if(actionRule!=null && paramRule == null) {
						paramRule = getJSONParameterRule(request, actionRule, errorInfo.getParameterName(), errorInfo.getEmbedParameterName());
					}

					ICRESTErrorCode errorCode = sec.getErrorCode();
					ICRESTErrorObject errorObject = new ICRESTErrorObject(errorCode);
					if(sec.isParamError()) {
						// Parameter errors name the embedded JSON key when there is one, and
						// otherwise the request parameter.
						errorObject.setField(errorInfo.getEmbedParameterName()!=null?errorInfo.getEmbedParameterName():errorInfo.getParameterName());
					}
					Object[] args = null;
					if(paramRule!=null) {
						// These checks compare the raw error code from the error info, not the
						// parsed one. The minimum-length argument is one less than the rule's
						// value, so a minimum of 3 is reported as 2.
						if("MORE_THAN_MAX_LENGTH".equals(errorInfo.getErrorCode())) {
							args = new Object[]{paramRule.getMaxLength()};
						}
						else if("LESS_THAN_MIN_LENGTH".equals(errorInfo.getErrorCode())) {
							args = new Object[]{(paramRule.getMinLength()-1)};
						}
					}

					errorObject.setMessage(new ICRESTException(errorCode).setLocalizedMessageParams(args).getLocalizedMessage(request));
					// Every error sets the status again, so the status of the last error in the
					// list is the one kept.
					output.addError(errorObject).setStatusCode(errorCode.getStatusCode());
				}
			}
			else {
				LOGGER.log(Level.WARNING, "IAMSecurityException thrown without `errorsList`", secEx);
			}
		}

		// Any exception that no branch mapped ends up with SERVICE_ERROR.
		if(output.getStatusCode()==-1) {
			output.setStatusCode(StatusCode.SERVICE_ERROR);
		}

		// When exactly one error exists, its message becomes the top-level message.
		if(output.getMessage()==null && output.getErrors()!=null && output.getErrors().size()==1) {
			output.setMessage(output.getErrors().get(0).getMessage());
		}

		// If no message is set yet, error outputs fall back to the localized generic error
		// message. A failed lookup is only logged.
		if(output.isError(true) && output.getMessage()==null) {
			try {
				output.setMessage(ICRESTConfiguration.getICRESTHandler().getI18nMessage(request, "ICREST.ERROR.MESSAGE"));
			} catch (ICRESTException e) {
				LOGGER.log(Level.WARNING, "Error occured while setting the error message", e);
			}
		}

		return output;
	}

	/**
	 * Finds the rule of an embedded JSON key inside the JSON template of a parameter. Returns null
	 * when the parameter has no rule, no valid template, or no key whose name matches.
	 */
	private static ParameterRule getJSONParameterRule(HttpServletRequest request, ActionRule actionRule, String parameterName, String embedParameterName) {

		ParameterRule paramRule = actionRule.getParameterRule(parameterName);

		if(paramRule!=null) {
			// For this stream parameter, the loop below leaves paramRule as the last entry of the
			// template's key-value rules in iteration order. That rule's own template is then
			// searched.
			if("zoho-inputstream".equals(parameterName)) {
				JSONTemplateRule templateRule = SecurityFilterProperties.getInstance(request).getJSONTemplateRule(paramRule.getJSONTemplate());
				for(Entry<String, ParameterRule> e : templateRule.getKeyValueRule().entrySet()) {
					paramRule = e.getValue();
				}
			}
			String templateName = paramRule.getJSONTemplate();
			if(SecurityUtil.isValid(templateName)) {
				JSONTemplateRule templateRule = SecurityFilterProperties.getInstance(request).getJSONTemplateRule(templateName);
				for(ParameterRule keyRule:templateRule.getKeyValueRule().values()) {
					if(keyRule.getParamName().equals(embedParameterName)) {
						return keyRule;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Builds an error representation on the error page from the forwarded request URI. Returns
	 * null for non-API paths and for any unexpected exception.
	 */
	public static ICRESTRepresentation getErrorResponse(HttpServletRequest request){

		try {
			ActionRule actionRule = (ActionRule) request.getAttribute("urlrule");
			String reqUri = (String)request.getAttribute("javax.servlet.error.request_uri");
			String uriStr = reqUri.substring(request.getContextPath().length());

			boolean isiCRESTURI=false;
			// A path counts as an API path if it starts with an entry from the API list. Failing
			// that, a matching prefix counts, and it is removed the same way getRestURI does.
			List<String> apiURIs = ICRESTConstants.getUriAPIList();
			for(String uri: apiURIs) {

				if(uriStr.startsWith(uri)) {
					isiCRESTURI=true;
					break;
				}
			}

			if(!isiCRESTURI) {
				for(String uri: ICRESTUri.PREFIX_URI_LIST) 
				{

					if(uriStr.startsWith(uri)) 
					{
						isiCRESTURI=true;
						int prefixIdindex = uriStr.indexOf("/",uri.length());
						uriStr = uriStr.substring(prefixIdindex);
						break;
					}
				}
			}

			if(!isiCRESTURI) {
				return null;
			}

			ICRESTUri restURI;
			try {
				restURI = getRestURI(uriStr);
			} catch(Exception e) {
				// An API path that can't be parsed gives an UNSUPPORTED_OPERATION representation
				// with no resource name.
				return new ICRESTRepresentation(null).setStatusCode(StatusCode.UNSUPPORTED_OPERATION);
			}

			// The security exception is read from the request attribute named after its class.
			// Without one, a plain SERVICE_ERROR is returned.
			IAMSecurityException secEx = (IAMSecurityException) request.getAttribute(IAMSecurityException.class.getName());

			if(secEx==null) {
				return new ICRESTRepresentation(restURI.getRMD().getResourceName()).setStatusCode(StatusCode.SERVICE_ERROR);
			}

			// The method is passed as null, so the warning log, if reached, shows "[null]".
			return handleException(request, restURI, null, secEx, null);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error occured while handling security error message",e);
			return null;
		}
	}

	/**
	 * Resolves resource metadata only for requests whose URL rule is marked as an API. Returns
	 * null when the URI can't be parsed into an ICRESTUri.
	 */
	public static ICRESTMetaData getResourceMetaData(HttpServletRequest request) {

		ActionRule actionRule = (ActionRule) request.getAttribute("urlrule");

		if(actionRule!=null && actionRule.isAPI()) 
		{
			String reqUri = (String)request.getAttribute("javax.servlet.error.request_uri");
			String uriStr = reqUri.substring(request.getContextPath().length());

			ICRESTUri restURI;
			try {
				restURI = getRestURI(uriStr);
			} catch(ICRESTException e) {
				return null;
			}

			return restURI.getRMD();
		}
		return null;
	}
}
