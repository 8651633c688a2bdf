/*
 * Helpers for the Atom servlet: they serialize Atom objects to XML text, build XML error bodies,
 * and parse request XML into user and group entries. They also resolve an API key to its org, bind
 * that user, org and credential to the calling thread, and clear that thread state afterwards. The
 * parsing and serialization helpers log failures and return null instead of throwing, so callers
 * must handle null.
 */
package com.zoho.iam.atom.api.internal;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgUPAuthToken;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.Credential;
import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.Atom;
import com.zoho.iam.atom.api.vo.group.GroupEntry;
import com.zoho.iam.atom.api.vo.user.UserEntry;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.AuthHeader;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class APIUtil {

	/**
	 * The default page size, used when a feed request has no usable total.
	 */
	public static final int MAX_ENTRY_PERFEED = 20;

	static final Logger logger = Logger.getLogger(APIUtil.class.getName());  

	/**
	 * The Atom object appends its own elements to a fresh namespace-aware document, and the root
	 * element is then serialized by a default Transformer into a string. Any failure is logged and
	 * null is returned.
	 */
	public static String convertToString(Atom entry){
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			docBuilderFactory.setNamespaceAware(true);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document document = docBuilder.newDocument();
			entry.appendNode(document, null);
			TransformerFactory fac = TransformerFactory.newInstance();
			Transformer trans = fac.newTransformer();
			DOMSource domSource = new DOMSource(document.getDocumentElement());
			StreamResult streamResult = new StreamResult(new StringWriter());
			trans.transform(domSource, streamResult);
			return streamResult.getWriter().toString();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, null ,ex);
		}
		return null;
	}

	/**
	 * The description is looked up from the code through APIException.
	 */
	public static String getErrorResponse(String errorCode)
	{
		return getErrorResponse(errorCode,APIException.getErrorDescription(errorCode));
	}
	
	/**
	 * Produces a single ZohoAPIError root holding one error element, with the code and message as
	 * attributes.
	 */
	public static String getErrorResponse(String errorCode,String errorDescription){
		String error = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";//No I18N
		error += "<ZohoAPIError>";	//No I18N
		error += "<error code=\""+errorCode+"\" message=\""+errorDescription+"\"/>"; //No I18N
		error += "</ZohoAPIError>";	//No I18N
		return error;
	}

	/**
	 * The parser has external general and parameter entities disabled and namespaces enabled. The
	 * body is read from the request input stream, and any parse failure is logged and gives null.
	 */
	public static Document getDocumentFromRequest(HttpServletRequest request){
		try{
                        Properties dbfFeatures = new Properties();
                        dbfFeatures.put("http://xml.org/sax/features/external-general-entities", false);
                        dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities", false);
                        dbfFeatures.put("http://xml.org/sax/features/namespaces", true);
                        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder(false, false, dbfFeatures);
			return documentBuilder.parse(request.getInputStream());
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, null ,ex);
		}
		return null;
	}

	/**
	 * When parsing fails, the null document makes getDocumentElement throw; that exception is
	 * caught here, so the caller gets null.
	 */
	public static UserEntry getUserEntry(HttpServletRequest request){
		try{
			Document document = APIUtil.getDocumentFromRequest(request);
			UserEntry entry = new UserEntry();
			entry.initNode(document.getDocumentElement());
			return entry;
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, null ,ex);
		}
		return null;
	}

	/**
	 * Same as getUserEntry, but builds a GroupEntry.
	 */
	public static GroupEntry getGroupEntry(HttpServletRequest request){
		try{
			Document document = APIUtil.getDocumentFromRequest(request);
			GroupEntry entry = new GroupEntry();
			entry.initNode(document.getDocumentElement());
			return entry;
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, null ,ex);
		}
		return null;
	}
	
	public static Document getDocument(String xmlString){
		try{
                        Properties dbfFeatures = new Properties();
                        dbfFeatures.put("http://xml.org/sax/features/external-general-entities", false);
                        dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities", false);
                        dbfFeatures.put("http://xml.org/sax/features/namespaces", true);
                        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder(false, false, dbfFeatures);
			// getBytes encodes the string with the platform default charset before parsing.
			return documentBuilder.parse(new ByteArrayInputStream(xmlString.getBytes()));
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, null ,ex);
		}
		return null;
	}
       
	/**
	 * A token that is not found gives API104, a found but invalid token gives API106, and an IAM
	 * lookup failure gives API102. On success the thread credentials are set before the org's ZOID
	 * is returned.
	 */
	public static long validateAPIkey(String header) throws APIException{
		try{
			OrgUPAuthToken orgAPIKey = CSPersistenceAPIImpl.getOrgUPAuthToken(header);
			if(orgAPIKey == null){
				throw new APIException("API104");		//No I18N
			}
			else{
				if(orgAPIKey.isValidAPIKey()){
					setThreadCredential(orgAPIKey.getZUID() , orgAPIKey.getZOID(), header);
					return orgAPIKey.getZOID();
				}
				throw  new APIException("API106");		//No I18N
			}
			
		}
		catch(IAMException ex){
			logger.log(Level.WARNING, null , ex);
			throw new APIException("API102");
		}
	}

	/**
	 * Binds the user's ticket, the org, and a Credential built from the token to the current
	 * thread. Exceptions are logged and swallowed, so the caller continues even if some of these
	 * were not set.
	 */
	public static void setThreadCredential(long ZUID,long ZOID,String header){
		try{
			User user = Util.USERAPI.getUser(ZUID);
			Org org = Util.ORGAPI.getOrg(ZOID);
			IAMUtil.setCurrentUser(new Ticket(user.getData()));
			IAMUtil.setCurrentOrg(org);
			AuthHeader ah = new AuthHeader(user.getZaid(), user.getZUID()+"", header);
			Credential credentials = new Credential(ah,null,null);
			IAMUtil.setThreadCredentials(credentials, null, null);
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, null ,ex);   
		}
	}

	/**
	 * Undoes setThreadCredential and setCurrentRequest; each servlet handler calls it from its
	 * finally block.
	 */
	public static void cleanupCredentials(){
		IAMUtil.setCurrentUser(null);
		IAMUtil.setCurrentOrg(null);
		IAMUtil.setCurrentRequest(null);
		IAMUtil.cleanupThreadCredentials();
		AccountsUtil.cleanupThreadCredentials();
	}
	/**
	 * A userId for which IAMUtil.getLong returns something other than -1 is used as a numeric
	 * ZUID; otherwise the string is passed to the string-based lookup.
	 */
	public static User getUser(String userId) throws IAMException{
		long zuid = IAMUtil.getLong(userId);
		return zuid!=-1L?Util.USERAPI.getUser(zuid):Util.USERAPI.getUser(userId);
	}

	/**
	 * A numeric id looks up the group directly. Any other value is matched case-insensitively
	 * against the org's group names in a linear scan, which returns the first match or null.
	 */
	public static Group getGroup(long ZOID,String groupId) throws IAMException{
		long zgid = IAMUtil.getLong(groupId);
		if(zgid!=-1L){
			return Util.GROUPAPI.getGroup(zgid);
		}
		Iterator<Group> iterator = Util.ORGAPI.getOrgGroupsIterator(ZOID);
		while(iterator.hasNext()){
			Group g = iterator.next();
			if(g.getGroupName().equalsIgnoreCase(groupId))
				return g;
		}
		return null;
	}
}
