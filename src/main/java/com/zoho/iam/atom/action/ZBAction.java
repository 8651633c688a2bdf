/*
 * Wraps a remote accounts feed API for one domain, covering users, the organization, groups and
 * group members. Each operation builds a URL from getBaseURL, turns an Atom value object into XML
 * with convertToString when a body is needed, sends it through getResponse, and parses the reply
 * with getDocument into a new value object via initNode. The server address and both timeouts are
 * static, so changing them affects every instance and every later call, while the auth token and
 * domain name belong to each instance. A token must exist before any feed call; the three-argument
 * constructor gets one by posting credentials through getResponseAsProperties.
 */
package com.zoho.iam.atom.action;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.Atom;
import com.zoho.iam.atom.api.vo.group.GroupEntry;
import com.zoho.iam.atom.api.vo.group.GroupFeed;
import com.zoho.iam.atom.api.vo.group.GroupMemberEntry;
import com.zoho.iam.atom.api.vo.group.GroupMemberFeed;
import com.zoho.iam.atom.api.vo.group.GroupProperties;
import com.zoho.iam.atom.api.vo.user.OrgEntry;
import com.zoho.iam.atom.api.vo.user.UserEntry;
import com.zoho.iam.atom.api.vo.user.UserFeed;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Client for the accounts feed API (users, organization, groups and group members).
 *
 */
public class ZBAction {

     static final Logger logger = Logger.getLogger(ZBAction.class.getName());

    /**
     * Timeout in milliseconds for connecting to the ZohoBaba server.
     */
    private static int connectionTimeout = 100000;

    /**
     * Read timeout in milliseconds. If the timeout
     * expires before there is data available for read, a
     * java.net.SocketTimeoutException is raised.
     */
    private static int readTimeout = 100000;

    public static String accountsServer = "https://accounts.zoho.com";

    // AuthToken returned on successful authentication from ZohoBaba
    String authToken = null;

    // Domain of the organization
    String domainName = null;
    
    /**
     * Initializes the client using authtoken and domain name of the organization. Authtoken can be obtained
     * by using the {@linkplain #getAuthToken(java.lang.String, java.lang.String)} service.
     * @param authtoken - The auth token value
     * @param domainName - The domain name of the organization.
     */
    public ZBAction(String authtoken, String domainName)
    {
        this.authToken   = authtoken;
        this.domainName  = domainName;
    }

    /**
     * Initialize the client using the authtoken. Authtoken can be obtained
     * by using the {@linkplain #getAuthToken(java.lang.String, java.lang.String)} service.
     * @param authtoken - auth token
     */
    public ZBAction(String authtoken)
    {
        this.authToken   = authtoken;
    }   
   
    /**
     * Initialize the client using the domain name and login credentials. The auth token is fetched
     * with {@link #getAuthToken(java.lang.String, java.lang.String)}.
     *
     * @param domainName - domain/service name of the organization
     * @param userName - user name in zoho accounts
     * @param password - password for the user
     * @throws APIException - may throw exception in case of invalid credentials
     */
    public ZBAction(String domainName, String userName, String password) throws APIException {
        this.domainName = domainName;
        this.authToken = getAuthToken(userName, password);
    }

     /**
     * Returns the authtoken, which is used to authenticate with the ZohoBaba server.
     */
    public String getAuthToken()
    {
        return this.authToken;
    }


    /*
     * USER API's
     */

    /**
     * Add a new user to the organization. If successful a new user element detailing the user will be returned.
     *
     * @param entry
     * @return
     * @throws APIException  - an API Exception will be thrown depending the errors.
     */
    public UserEntry addUser(UserEntry entry) throws APIException {
        String xmlString = convertToString(entry);
        String URL = getBaseURL() + "/" + APIConstants.ATOM_API_USER;

        String response = getResponse(URL, "POST", xmlString);

        if (response == null) {
            return null;
        }

        Document document = getDocument(response);

        UserEntry newEntry = new UserEntry();
        newEntry.initNode(document.getDocumentElement());

        return newEntry;
    }
    
   /**
     * Updates an existing user. If successful the user element will be returned with the updates.
     *
     * @param ZUID - The ID of the user.
     * @param entry - AtomEntry with the attributes that need to be updated.
     * @return - a new UserEntry will be returned with the updates.
     * @throws APIException  - an API Exception will be thrown depending the errors.
     */
    public UserEntry updateUser(String ZUID, UserEntry entry) throws APIException {
        
        String xmlString = convertToString(entry);
        String URL = getBaseURL() + "/" + APIConstants.ATOM_API_USER + "/"+ encode(ZUID);
        
        String response = getResponse(URL, "PUT", xmlString);

        if (response == null) {
            return null;
        }

        Document document    = getDocument(response);
        
        UserEntry newEntry   = new UserEntry();
        
        newEntry.initNode(document.getDocumentElement());
        
        return newEntry;
    }
    
    /**
     * Delete a user. 
     *
     * @param ZUID - The ID of the user.
     * @return true is the user was succesfully deleted.
     * @throws APIException- an API Exception will be thrown depending the errors.
     */    
    public boolean deleteUser(String ZUID) throws APIException
    {
        String URL       = getBaseURL() + "/" + APIConstants.ATOM_API_USER + "/" + encode(ZUID);
        
        String response  = getResponse(URL, "DELETE", "");
        
        if ("SUCCESS".equalsIgnoreCase(response))
        {
            return true;
        }
        
        return false;
    }
    
    
    
    /**
     * Retrieves all the information about the organization of this client's domain.
     *
     * @return OrgEntry containing all the organization information
     * @throws APIException  - an API Exception will be thrown depending the errors.
     */
    public OrgEntry getOrg() throws APIException {

        String URL = getBaseURL() + "/" + APIConstants.ATOM_API_ORG + "/" + domainName;

        String response = getResponse(URL, "GET", "");

        if (response == null) {
            return null;
        }
        Document document  = getDocument(response);

        OrgEntry entry = new OrgEntry();

        entry.initNode(document.getDocumentElement());

        return entry;
    }

     /**
     * Updates the attributes of the organization. If successful it returns OrgEntry with the updates.
     *
     * @param entry - the org entry element containing the updates.
     * @return OrgEntry with the updates
     *
     * @throws APIException - an API Exception will be thrown depending the errors.
     */
    public OrgEntry updateOrg(OrgEntry entry) throws APIException {

        String xmlString = convertToString(entry);

        String URL = getBaseURL() + "/" + APIConstants.ATOM_API_ORG;

        String response = getResponse(URL, "PUT", xmlString);

        if (response == null) {
            return null;
        }

        Document document    = getDocument(response);

        OrgEntry newEntry    = new OrgEntry();

        newEntry.initNode(document.getDocumentElement());

        return newEntry;
    }
   

    /**
     * Retrieves user details from the organization.
     *
     * @param ZUID  The ID of the user.
     * @return  UserEntry - the user details.
     * @throws APIException  - an API Exception will be thrown depending the errors.
     */
    public UserEntry getUser(String ZUID) throws APIException {
        
        String URL = getBaseURL() + "/" + APIConstants.ATOM_API_USER + "/" + encode(ZUID);

        String response = getResponse(URL, "GET", "");

        if (response == null) {
            return null;
        }

        Document document    = getDocument(response);

        UserEntry newEntry   = new UserEntry();
        
        newEntry.initNode(document.getDocumentElement());

        return newEntry;
    }
    
    /**
     * Returns the users present in the organization.
     *
     * @param limit
     * @param startFrom int
     * @return UserFeed - a paginated representation of the users.
     * @throws APIException
     */
    public UserFeed fetchUsers(int limit, int startFrom) throws APIException {

        String URL = getBaseURL() + "/" + APIConstants.ATOM_API_USER + "?start=" + startFrom + "&total=" + limit;

        String response = getResponse(URL, "GET", "");

        if (response == null) {
            return null;
        }

        Document document    = getDocument(response);

        UserFeed feeds    = new UserFeed();

        feeds.initNode(document.getDocumentElement());

        return feeds;
    }
    
    /*
     * 
     * GROUP API's
     */
    
     
    public GroupEntry addGroup(GroupEntry entry) throws APIException
    {
        String xmlString = convertToString(entry);

        String URL = getBaseURL() + "/" + APIConstants.ATOM_API_GROUP;

        String response = getResponse(URL, "POST", xmlString);

        if (response == null)
            return null;

       Document document    = getDocument(response);

        GroupEntry newEntry  = new GroupEntry();

        newEntry.initNode(document.getDocumentElement());

        return newEntry;
    }
    
    /**
     * <p>Updates an existing group. Returns null if the entry has no properties.</p>
     * 
     * @param ZGID - ID of the group. Provide the Zoho Group ID.
     * @param entry - the entry containing the update
     * @return GroupEntry if successful, an exception otherwise.
     * @throws APIException - an exception will be thrown depending the errors. 
     */
    public GroupEntry updateGroup(String ZGID, GroupEntry entry) throws APIException
    {
        String xmlString = convertToString(entry);

        GroupProperties properties = entry.getProperties();
        
        if (properties == null)
            return null;
        
        String URL = getBaseURL() + "/" + APIConstants.ATOM_API_GROUP  + "/" + encode(ZGID);

        String response = getResponse(URL, "PUT", xmlString);

        if (response == null)
            return null;

       Document document    = getDocument(response);

        GroupEntry newEntry  = new GroupEntry();

        newEntry.initNode(document.getDocumentElement());

        return newEntry;
    }


    /**
     * Delete the group.
     * 
     * @param ZGID - ID of the group.
     * @return true if the group was successfully deleted
     * @throws APIException - an exception will be thrown depending the errors
     */
    
    public boolean deleteGroup(String ZGID) throws APIException
    {
        String URL       = getBaseURL() + "/" + APIConstants.ATOM_API_GROUP + "/" + encode(ZGID);

        String response = getResponse(URL, "DELETE", "");

        if ("SUCCESS".equalsIgnoreCase(response))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the group details.
     *
     * @param ZGID
     * @return GroupEntry if ther group is found
     * @throws APIException - an exception will be thrown depending the errors.
     */
    public GroupEntry getGroup(String ZGID) throws APIException
    {

        String URL = getBaseURL() + "/" + APIConstants.ATOM_API_GROUP + "/" +  encode(ZGID);

        String response = getResponse(URL, "GET", "");

        if (response == null) 
            return null;
        
        Document document = getDocument(response);

        GroupEntry newEntry = new GroupEntry();
        
        newEntry.initNode(document.getDocumentElement());

        return newEntry;
    }
    
    /**
     *
     * Fetches the groups present in the organization. Fetches a total of <i>limit</i> starting from <i>startFrom</i>
     * 
     * @param limit int
     * @param startFrom int
     * @return GroupFeed
     * @throws APIException
     */
    public GroupFeed fetchGroups(int limit, int startFrom) throws APIException {

        String URL = getBaseURL() + "/" + APIConstants.ATOM_API_GROUP + "?start=" + startFrom + "&total=" + limit;

        String response = getResponse(URL, "GET", "");

        if (response == null) {
            return null;
        }

        Document document    = getDocument(response);

        GroupFeed feeds      = new GroupFeed();

        feeds.initNode(document.getDocumentElement());

        return feeds;
    }
    
    /*
     * GROUP MEMBER API's
     */
    public GroupMemberEntry getGroupMember(String ZGID, String emailAddress) throws APIException {

        String URL = getBaseURL() + "/" + APIConstants.ATOM_API_GROUP + "/" + ZGID + "/" + APIConstants.ATOM_API_GROUP_MEMBER + "/" + encode(emailAddress);

        String response = getResponse(URL, "GET", "");

        if (response == null) {
            return null;
        }

        Document document    = getDocument(response);

        GroupMemberEntry newEntry   = new GroupMemberEntry();

        newEntry.initNode(document.getDocumentElement());

        return newEntry;
    }
    
    public GroupMemberFeed fetchGroupMembers(String ZGID, int startIndex, int noOfResults) throws APIException
    {
        String URL = getBaseURL() + "/" + APIConstants.ATOM_API_GROUP + "/" + ZGID + "/" + APIConstants.ATOM_API_GROUP_MEMBER + "?start=" + startIndex + "&total=" + noOfResults;

        String response = getResponse(URL, "GET", "");

        if (response == null) {
            return null;
        }

        Document document    = getDocument(response);

        GroupMemberFeed feeds  = new GroupMemberFeed();

        feeds.initNode(document.getDocumentElement());

        return feeds;  
    }
    
    public GroupMemberEntry updateGroupMember(String ZGID, GroupMemberEntry entry) throws APIException {
        
        String xmlString = convertToString(entry);     
        String URL = getBaseURL() + "/" + APIConstants.ATOM_API_GROUP + "/" + ZGID + "/" + APIConstants.ATOM_API_GROUP_MEMBER + "/" + encode(entry.getEmailAddress());
        
        String response = getResponse(URL, "PUT", xmlString);

        if (response == null) {
            return null;
        }

        Document document    = getDocument(response);

        GroupMemberEntry newEntry   = new GroupMemberEntry();

        newEntry.initNode(document.getDocumentElement());

        return newEntry;
    }
    
    /**
     * Add a new member to an existing group.
     * 
     * @param ZGID <b>Zoho Group ID</b>.
     * @param entry - the group member entry.
     * 
     * @return GroupMemberEntry - Member just added.
     * 
     * @throws APIException
     */
    public GroupMemberEntry addGroupMember(String ZGID, GroupMemberEntry entry) throws APIException {

        String xmlString = convertToString(entry);

        String URL = getBaseURL() + "/" + APIConstants.ATOM_API_GROUP + "/" + ZGID + "/" + APIConstants.ATOM_API_GROUP_MEMBER;

        String response = getResponse(URL, "POST", xmlString);

        if (response == null) {
            return null;
        }

        Document document   = getDocument(response);

        GroupMemberEntry newEntry = new GroupMemberEntry();

        newEntry.initNode(document.getDocumentElement());

        return newEntry;
    }
    
    /**
     * Delete the member from the group.
     * @param ZGID - the id of the group. 
     * @param emailAddress - the <i>emailAddress</i> of the user. 
     * @return boolean - true is the member was successfully deleted. False otherwise. 
     * @throws APIException
     */
    public boolean deleteGroupMember(String ZGID, String emailAddress) throws APIException
    {
        String URL       = getBaseURL() + "/" + APIConstants.ATOM_API_GROUP + "/" + ZGID + "/" + APIConstants.ATOM_API_GROUP_MEMBER + "/" + encode(emailAddress);

        String response  = getResponse(URL, "DELETE", "");

        if ("SUCCESS".equalsIgnoreCase(response))
        {
            return true;
        }

        return false;

    }  
    
  
    /*
     * COMMON METHODS
     */

    private String getResponse(String serverUrl, String requestMethod, String requestContent) throws APIException {

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) (new URL(serverUrl)).openConnection();
            
            if ("PUT".equalsIgnoreCase(requestMethod)) {
                urlConnection.setRequestProperty("X-HTTP-Method-Override", "PUT");
            }else if("DELETE".equalsIgnoreCase(requestMethod)){
                urlConnection.setRequestProperty("X-HTTP-Method-Override", "DELETE");
            }

            urlConnection.setRequestMethod(requestMethod);
            
            urlConnection.setRequestProperty("Authorization", "ZohoLogin auth=" + this.authToken);
            
            urlConnection.setConnectTimeout(connectionTimeout);
            urlConnection.setReadTimeout(readTimeout);

            OutputStream os = null;

            if ("PUT".equalsIgnoreCase(requestMethod) || "POST".equalsIgnoreCase(requestMethod)) {

                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);

                os = urlConnection.getOutputStream();

                os.write(requestContent.getBytes(StandardCharsets.UTF_8));
                os.flush();
                os.close();
            }

            urlConnection.connect();

            InputStream is = null;

            if ((urlConnection.getResponseCode() == 200) || (urlConnection.getResponseCode() == 201)) {
                is = urlConnection.getInputStream();
                
                StringBuilder sb = new StringBuilder();

                BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                
                try {
                    String eachLine = br.readLine();

                    while (eachLine != null) {
                        sb.append(eachLine);
                        eachLine = br.readLine();
                    }
                } finally {
                    br.close();
                }

                is.close();

                return sb.toString();

            }else if("DELETE".equalsIgnoreCase(requestMethod) && urlConnection.getResponseCode() == 204){
                return "SUCCESS";               
            }else {
                is = urlConnection.getErrorStream();

                if (is == null) {
                    throw new APIException(APIException.API102, "HTTP " + urlConnection.getResponseCode() + " without a body");
                }
                
                StringBuilder sb = new StringBuilder();

                BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

                try {
                    String eachLine = br.readLine();

                    while (eachLine != null) {
                        sb.append(eachLine);
                        eachLine = br.readLine();
                    }
                } finally {
                    br.close();
                }

                is.close();

                String error = sb.toString();

                throwError(error);
            }

        } catch (IOException ex) {
            Logger.getLogger(ZBAction.class.getName()).log(Level.SEVERE, null, ex);
            throw new APIException(APIException.API102, ex);
        }

        return null;
    }
    
    private static Properties getResponseAsProperties(String serverUrl, HashMap paramsMap) {
        OutputStream os = null;
        InputStream is = null;

        try {
            
            String params = "";

            if (paramsMap != null) {

                for (Iterator i = paramsMap.keySet().iterator(); i.hasNext();) {
                    String key = (String) i.next();
                    params += encode(key) + "=" + encode((String) paramsMap.get(key)) + "&";
                }
            }
            
            
            HttpURLConnection urlConnection = (HttpURLConnection) (new URL(serverUrl)).openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(connectionTimeout);
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            os = urlConnection.getOutputStream();
            os.write(params.getBytes(StandardCharsets.UTF_8));
            os.flush();
            os.close();

            urlConnection.connect();

            is = urlConnection.getInputStream();

            Properties p = new Properties();
            p.load(is);

            is.close();

            return p;
            
        } catch (SocketTimeoutException se) {
            logger.log(Level.WARNING, null, se);
            throw new RuntimeException(se);
        } catch (Exception ex) {
            logger.log(Level.WARNING, null, ex);
            throw new RuntimeException(ex);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
                logger.log(Level.WARNING, "@@ZBAction IOEcxeption occured", ioe);
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ioe) {
                logger.log(Level.WARNING, "@@ZBAction IOEcxeption occured", ioe);
            }
        }
    }

    
    public static String getServerURL() {
        return accountsServer;
    }

    public static void setServerURL(String server) {
        accountsServer = server;
    }

   /**
     * Returns the authtoken issued for the specified <code>username</code> by authenticating the <code>password</code> against the Zoho Accounts service
     *
     * @param userName User name
     * @param password Password
     * @return The authtoken
     */
    public static String getAuthToken(String userName, String password) throws APIException {

        HashMap map = new HashMap(2);
        map.put("login", userName);
        map.put("password", password);

        Properties p = getResponseAsProperties(accountsServer + "/getauthtoken/fetchtoken" , map);

        if (p != null && p.containsKey("AUTHTOKEN")) {
            return p.getProperty("AUTHTOKEN");
        }

        String code = p.getProperty("ERROR");

        throw new APIException(code);
    }

    private String getBaseURL() {
        return accountsServer + "/" + APIConstants.SERVICE_NAME + "/" + APIConstants.ATOM_API_CONTEXT + "/" +
                APIConstants.ATOM_API_VERSION + "/" + domainName;
    }

    private String throwError(String errorMsg) throws APIException {
        Document d = getDocument(errorMsg);

        NodeList errorEle = d.getElementsByTagName("ZohoAPIError");

        if (errorEle.getLength() > 0) {
            Node node = errorEle.item(0);

            NodeList errorNodes = node.getChildNodes();

            for (int i = 0; i < errorNodes.getLength(); i++) {
                Node error = errorNodes.item(i);
                if (error.getNodeType() == Node.ELEMENT_NODE) {
                    Element ele = (Element) error;
                    String errorCode = ele.getAttribute("code");
                    throw new APIException(errorCode, ele.getAttribute("message"));
                }
            }
        }

        throw new APIException(APIException.API102, errorMsg);
    }
    
   private static Document getDocument(String xmlString) throws APIException {
        try {
            Properties dbfFeatures = new Properties();
            dbfFeatures.put("http://xml.org/sax/features/external-general-entities",false);
            dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities",false);
            dbfFeatures.put("http://xml.org/sax/features/namespaces",true);
            DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder(false,false,dbfFeatures);

            return documentBuilder.parse(new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {

            logger.log(Level.SEVERE, null, ex);

            throw new APIException(APIException.API102, ex);

        }
    }
     private static String convertToString(Atom entry) {

        try {

          Properties dbfFeatures = new Properties();
            dbfFeatures.put("http://xml.org/sax/features/external-general-entities",false);
            dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities",false);
            dbfFeatures.put("http://xml.org/sax/features/namespaces",true);
            DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder(false,false,dbfFeatures);
            Document document = docBuilder.newDocument();

            entry.appendNode(document, null);
          
          Transformer trans = null;
          
          TransformerFactory fac = TransformerFactory.newInstance();

          trans = fac.newTransformer();
          
          DOMSource domSource = new DOMSource(document.getDocumentElement());

          StreamResult streamResult = new StreamResult(new StringWriter());
                
          trans.transform(domSource, streamResult);
          
          return streamResult.getWriter().toString();

        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    
     public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    public static void setConnectionTimeout(int aConnectionTimeout) {
        connectionTimeout = aConnectionTimeout;
    }

    public static int getReadTimeout() {
        return readTimeout;
    }

    public static void setReadTimeout(int aReadTimeout) {
        readTimeout = aReadTimeout;
    }

    /**
     * turns '+' into '%2B', '/' into '%2F' etc
     * 
     * @param input - the URL string to be encoded
     * @return the encoded string
     */
     public static String encode(String input) {
        try {
            if (input == null) {
                return "null";
            }

            return URLEncoder.encode(input, "UTF-8");
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
        }
        return input;
    }

}
