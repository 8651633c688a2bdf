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
 * This object perform direct operations in Zoho Accounts.
 *
 *
 */
public class ZBAction {

    static final Logger logger = Logger.getLogger(ZBAction.class.getName());
    /**
     * Connect timeout in milliseconds, 100000 (100 seconds) by default; because it is static,
     * setConnectionTimeout changes it for all instances and for token requests.
     */
    private static int connectionTimeout = 1000 * 100;
    private static int readTimeout = 1000 * 100;
    /**
     * Root of every request URL; public and static, so a direct assignment or setServerURL
     * redirects all instances, including the token endpoint used by getAuthToken.
     */
    public static String accountsServer = "https://accounts.zoho.com";
    /**
     * Sent on every feed request in the Authorization header; stays null until a constructor sets
     * it.
     */
    String authToken = null;
    /**
     * Becomes the last path segment in getBaseURL; with the single-argument constructor it stays
     * null, and string concatenation then puts the text null into the path.
     */
    String domainName = null;

    public ZBAction(String authToken) {
        this.authToken = authToken;
    }

    public ZBAction(String authToken, String domainName) {
        this.authToken = authToken;
        this.domainName = domainName;
    }

    /**
     * Performs a network login while constructing; an APIException from getAuthToken aborts
     * construction, so no instance exists without a token attempt.
     */
    public ZBAction(String domainName, String userName, String password) throws APIException {
        this.domainName = domainName;
        this.authToken = getAuthToken(userName, password);
    }

    public String getAuthToken() {
        return authToken;
    }
    
    //User API Call 

    public UserEntry addUser(UserEntry entry) throws APIException {
        // The entry is serialized before the request is sent; the reply is parsed into a new
        // UserEntry and the argument is left unchanged.
        String xmlString = convertToString(entry);
        String URL = getBaseURL() + "/user";
        String response = getResponse(URL, "POST", xmlString);
        // getResponse yields null after a transport IOException or an error body that throwError
        // did not turn into an exception, so null here means the call failed.
        if (response == null) {
            return null;
        }

        Document document = getDocument(response);
        UserEntry newEntry = new UserEntry();
        newEntry.initNode(document.getDocumentElement());
        return newEntry;
    }

    public UserEntry updateUser(String ZUID, UserEntry entry) throws APIException {
        String xmlString = convertToString(entry);
        // The ZUID is URL-encoded so that characters such as slashes or spaces stay inside one
        // path segment.
        String URL = getBaseURL() + "/user/" + encode(ZUID);
        String response = getResponse(URL, "PUT", xmlString);
        if (response == null) {
            return null;
        }
        Document document = getDocument(response);
        UserEntry newEntry = new UserEntry();
        newEntry.initNode(document.getDocumentElement());
        return newEntry;
    }

    public boolean deleteUser(String ZUID) throws APIException {
        String URL = getBaseURL() + "/user/" + encode(ZUID);
        // DELETE sends no body; getResponse maps a 204 reply to the string SUCCESS, while a 200 or
        // 201 reply returns its body, which counts as success only if it equals SUCCESS ignoring
        // case.
        String response = getResponse(URL, "DELETE", "");
        if ("SUCCESS".equalsIgnoreCase(response)) {
            return true;
        }
        return false;
    }

    public OrgEntry getOrg() throws APIException {
        // The domain is appended again, unencoded, after a base URL that already ends with it;
        // with domain example.com the path ends in /feeds/v1/example.com/org/example.com.
        String URL = getBaseURL() + "/org/"+domainName;
        String response = getResponse(URL, "GET", "");
        if (response == null) {
            return null;
        }
        Document document = getDocument(response);
        OrgEntry entry = new OrgEntry();
        entry.initNode(document.getDocumentElement());
        return entry;
    }

    public OrgEntry updateOrg(OrgEntry entry) throws APIException {
        String xmlString = convertToString(entry);
        // The organization is addressed only by the domain in the base URL; no identifier from the
        // entry goes into the path.
        String URL = getBaseURL() + "/org";
        String response = getResponse(URL, "PUT", xmlString);
        if (response == null) {
            return null;
        }
        Document document = getDocument(response);
        OrgEntry newEntry = new OrgEntry();
        newEntry.initNode(document.getDocumentElement());
        return newEntry;
    }
    
    public UserEntry getUser(String ZUID) throws APIException {
        String URL = getBaseURL() + "/user/" + encode(ZUID);
        String response = getResponse(URL, "GET", "");
        if (response == null) {
            return null;
        }

        Document document = getDocument(response);
        UserEntry newEntry = new UserEntry();
        newEntry.initNode(document.getDocumentElement());
        return newEntry;
    }

    public UserFeed fetchUsers(int limit, int startFrom) throws APIException {
        // start is the offset and total the page size; limit 50 and startFrom 100 give
        // ?start=100&total=50. Neither value is checked, so negatives are sent as they are.
        String URL = getBaseURL() + "/user?start=" + startFrom + "&total=" + limit;
        String response = getResponse(URL, "GET", "");
        if (response == null) {
            return null;
        }

        Document document = getDocument(response);
        UserFeed feeds = new UserFeed();
        feeds.initNode(document.getDocumentElement());
        return feeds;
    }
    
    //Group API calls

    public GroupEntry addGroup(GroupEntry entry) throws APIException {
        String xmlString = convertToString(entry);
        String URL = getBaseURL() + "/group";
        String response = getResponse(URL, "POST", xmlString);
        if (response == null) {
            return null;
        }
        Document document = getDocument(response);
        GroupEntry newEntry = new GroupEntry();
        newEntry.initNode(document.getDocumentElement());
        return newEntry;
    }

    public GroupEntry updateGroup(String ZGID, GroupEntry entry) throws APIException {
        String xmlString = convertToString(entry);
        GroupProperties properties = entry.getProperties();
        // The entry is already serialized at this point; an entry without properties returns null
        // and no request is sent.
        if (properties == null) {
            return null;
        }
        String URL = getBaseURL() + "/group/" + encode(ZGID);
        String response = getResponse(URL, "PUT", xmlString);
        if (response == null) {
            return null;
        }
        Document document = getDocument(response);
        GroupEntry newEntry = new GroupEntry();
        newEntry.initNode(document.getDocumentElement());
        return newEntry;
    }

    public boolean deleteGroup(String ZGID) throws APIException {
        String URL = getBaseURL() + "/group/" + encode(ZGID);
        String response = getResponse(URL, "DELETE", "");
        if ("SUCCESS".equalsIgnoreCase(response)) {
            return true;
        }
        return false;
    }

    public GroupEntry getGroup(String ZGID) throws APIException {
        String URL = getBaseURL() + "/group/" + encode(ZGID);
        String response = getResponse(URL, "GET", "");
        if (response == null) {
            return null;
        }
        Document document = getDocument(response);
        GroupEntry newEntry = new GroupEntry();
        newEntry.initNode(document.getDocumentElement());
        return newEntry;
    }

    public GroupFeed fetchGroups(int limit, int startFrom) throws APIException {
        // Same paging scheme as fetchUsers: startFrom becomes start and limit becomes total.
        String URL = getBaseURL() + "/group?start=" + startFrom + "&total=" + limit;
        String response = getResponse(URL, "GET", "");
        if (response == null) {
            return null;
        }
        Document document = getDocument(response);
        GroupFeed feeds = new GroupFeed();
        feeds.initNode(document.getDocumentElement());
        return feeds;
    }
    
    
    //GroupMember API calls

    public GroupMemberEntry getGroupMember(String ZGID, String emailAddress) throws APIException {
        // Only the email address is encoded; ZGID is concatenated as given, so callers must pass
        // an identifier that needs no escaping in a path.
        String URL = getBaseURL() + "/group/" + ZGID + "/groupmember/" + encode(emailAddress);
        String response = getResponse(URL, "GET", "");
        if (response == null) {
            return null;
        }
        Document document = getDocument(response);
        GroupMemberEntry newEntry = new GroupMemberEntry();
        newEntry.initNode(document.getDocumentElement());
        return newEntry;
    }

    public GroupMemberFeed fetchGroupMembers(String ZGID, int startIndex, int noOfResults) throws APIException {
        // ZGID is inserted unencoded here as well, and startIndex and noOfResults map to start and
        // total.
        String URL = getBaseURL() + "/group/" + ZGID + "/groupmember?start=" + startIndex + "&total=" + noOfResults;
        String response = getResponse(URL, "GET", "");
        if (response == null) {
            return null;
        }
        Document document = getDocument(response);
        GroupMemberFeed feeds = new GroupMemberFeed();
        feeds.initNode(document.getDocumentElement());
        return feeds;
    }

    public GroupMemberEntry updateGroupMember(String ZGID, GroupMemberEntry entry) throws APIException {
        String xmlString = convertToString(entry);
        // The member is addressed by the email address stored in the entry itself; a null address
        // encodes to the text null.
        String URL = getBaseURL() + "/group/" + ZGID + "/groupmember/" + encode(entry.getEmailAddress());
        String response = getResponse(URL, "PUT", xmlString);
        if (response == null) {
            return null;
        }
        Document document = getDocument(response);
        GroupMemberEntry newEntry = new GroupMemberEntry();
        newEntry.initNode(document.getDocumentElement());
        return newEntry;
    }

    public GroupMemberEntry addGroupMember(String ZGID, GroupMemberEntry entry) throws APIException {
        String xmlString = convertToString(entry);
        String URL = getBaseURL() + "/group/" + ZGID + "/groupmember/" + encode(ZGID);
        String response = getResponse(URL, "POST", xmlString);
        if (response == null) {
            return null;
        }
        Document document = getDocument(response);
        GroupMemberEntry newEntry = new GroupMemberEntry();
        newEntry.initNode(document.getDocumentElement());
        return newEntry;
    }

    public boolean deleteGroupMember(String ZGID, String emailAddress) throws APIException {
        String URL = getBaseURL() + "/group/" + ZGID + "/groupmember/" + encode(emailAddress);
        // Success is judged the same way as in deleteUser: a 204 reply or a body equal to SUCCESS.
        String response = getResponse(URL, "DELETE", "");
        if ("SUCCESS".equalsIgnoreCase(response)) {
            return true;
        }
        return false;
    }

      //Helper Methods

    private String getResponse(String serverUrl, String requestMethod, String requestContent) throws APIException {
        // Returns the body of a 200 or 201 reply joined without line breaks, SUCCESS for a 204
        // reply to DELETE, or null. Any other status is read from the error stream and passed to
        // throwError, and an IOException is logged and turned into null.
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(serverUrl).openConnection();
            if ("PUT".equalsIgnoreCase(requestMethod)) {
                // PUT and DELETE also carry X-HTTP-Method-Override naming the verb, so a server
                // that reads the method from this header sees the same verb as the request line.
                urlConnection.setRequestProperty("X-HTTP-Method-Override", "PUT");
            } else if ("DELETE".equalsIgnoreCase(requestMethod)) {
                urlConnection.setRequestProperty("X-HTTP-Method-Override", "DELETE");
            }
            // Must run before the body is written, because getOutputStream connects and
            // HttpURLConnection rejects method changes once connected.
            urlConnection.setRequestMethod(requestMethod);
            urlConnection.setRequestProperty("Authorization", "ZohoLogin auth=" + authToken);
            urlConnection.setConnectTimeout(connectionTimeout);
            urlConnection.setReadTimeout(readTimeout);
            // Only PUT and POST write a body; getBytes uses the platform default charset because
            // no charset is given.
            if ("PUT".equalsIgnoreCase(requestMethod) || "POST".equalsIgnoreCase(requestMethod)) {
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                OutputStream os = urlConnection.getOutputStream();
                os.write(requestContent.getBytes());
                os.flush();
                os.close();
            }
            // Opens the connection for GET and DELETE; for PUT and POST getOutputStream has
            // already connected, and this call then does nothing.
            urlConnection.connect();
            InputStream is = null;
            // getResponseCode blocks until the status line arrives and caches it, so the repeated
            // calls here and in the branches below send no further requests.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK || urlConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
                is = urlConnection.getInputStream();
                StringBuilder sb = new StringBuilder();
                // readLine drops line terminators, so a multi-line XML reply comes back as one
                // line; decoding uses the platform default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String eachLine = br.readLine();
                while (eachLine != null) {
                    sb.append(eachLine);
                    eachLine = br.readLine();
                }
                br.close();
                is.close();
                return sb.toString();
            } else if ("DELETE".equalsIgnoreCase(requestMethod) && urlConnection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                // A 204 reply has no body to read, so the fixed string SUCCESS is returned and the
                // delete methods test for exactly that.
                return "SUCCESS";
            } else {
                is = urlConnection.getErrorStream();
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String eachLine = br.readLine();
                while (eachLine != null) {
                    sb.append(eachLine);
                    eachLine = br.readLine();
                }
                br.close();
                is.close();
                String error = sb.toString();
                throwError(error);
            }
        } catch (IOException ex) {
            Logger.getLogger(ZBAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached after an IOException, or when throwError returns without throwing.
        return null;
    }

    private static Properties getResponseAsProperties(String serverUrl, HashMap paramsMap) {
        // Posts form-encoded parameters and loads the reply as java.util.Properties key=value
        // lines, from which getAuthToken reads AUTHTOKEN or ERROR. Every failure, timeouts
        // included, is logged and rethrown as RuntimeException, so the method returns a Properties
        // object or throws, never null.
        OutputStream os = null;
        InputStream is = null;
        try {
            String params = "";
            if (paramsMap != null) {
                Iterator i = paramsMap.keySet().iterator();
                while (i.hasNext()) {
                    String key = (String) i.next();
                    // Keys and values are URL-encoded and joined with a trailing ampersand;
                    // login=a and password=b give login=a&password=b& or the reverse, depending on
                    // HashMap iteration order. A null value is sent as the text null.
                    params += encode(key) + "=" + encode((String) paramsMap.get(key)) + "&";
                }
            }
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(serverUrl).openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(connectionTimeout);
            urlConnection.setReadTimeout(readTimeout);

            // The declared charset matches the UTF-8 percent-encoding done by encode; the encoded
            // body is plain ASCII, so the default-charset getBytes below does not change it.
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            // Get the output stream
            os = urlConnection.getOutputStream();
            os.write(params.getBytes());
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
        } catch (Exception ioException) {
            logger.log(Level.WARNING, null, ioException);
            throw new RuntimeException(ioException);
        } finally {
            // The finally block closes the streams again, which covers exits by exception before
            // the explicit close calls ran.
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

    /**
     * Returns current Server URL. <br> <i>Sample Server URL: <a
     * href="https://accounts.zoho.com">https://accounts.zoho.com </a>.</i> Default Server is <b><a
     * href="https://accounts.zoho.com">https://accounts.zoho.com</a></b>
     *
     * @return String
     */
    public static String getServerURL() {
        return accountsServer;
    }

    /**
     * Set Zoho Accounts Server URL. <br> <i>Sample Value: <a
     * href="https://accounts.zoho.com">https://accounts.zoho.com</a></i>
     *
     * @param server String
     */
    public static void setServerURL(String server) {
        accountsServer = server;
    }

    /**
     * Returns AuthToken for the given <code>userName</code> and <code>password</code>.
     *
     * @param userName
     * @param password
     * @return AuthToken String
     * @throws APIException
     */
    public static String getAuthToken(String userName, String password) throws APIException {
        // Posts login and password to /getauthtoken/fetchtoken on the current static server. The
        // AUTHTOKEN property is returned when present; otherwise the ERROR property becomes the
        // APIException code, which is null when the reply has neither key.
        HashMap map = new HashMap(2);
        map.put("login", userName);
        map.put("password", password);
        Properties p = getResponseAsProperties(accountsServer + "/getauthtoken/fetchtoken", map);
        if (p != null && p.containsKey("AUTHTOKEN")) {
            return p.getProperty("AUTHTOKEN");
        }
        String code = p.getProperty("ERROR");
        throw new APIException(code);
    }

    private String getBaseURL() {
        // Every feed URL is rooted here; with domain example.com the result is the server URL
        // followed by /accounts/feeds/v1/example.com.
        return accountsServer + "/accounts/feeds/v1/" + domainName;
    }

    private String throwError(String errorMsg) throws APIException {
        // Only the first child node of the first ZohoAPIError element is examined. When that node
        // is an element, its code and message attributes become the APIException; a text node
        // there, such as whitespace, or no child at all, means nothing is thrown and null is
        // returned.
        Document document = getDocument(errorMsg);
        NodeList errorEle = document.getElementsByTagName("ZohoAPIError");
        if (errorEle.getLength() > 0) {
            Node node = errorEle.item(0);
            NodeList errorNodes = node.getChildNodes();
            if (errorNodes.getLength() > 0) {
                Node error = errorNodes.item(0);
                if (error.getNodeType() == Node.ELEMENT_NODE) {
                    Element ele = (Element) error;
                    String errorCode = ele.getAttribute("code");
                    throw new APIException(errorCode, ele.getAttribute("message"));
                }
            }
        }
        return null;
    }

    private static Document getDocument(String xmlString) {
        // Parses with external general and parameter entities disabled and namespace awareness
        // enabled, using a builder from SecurityUtil. Any parse failure is logged and yields null;
        // getBytes uses the default charset, the same one getResponse used to decode the reply.
        try {
            Properties dbfFeatures = new Properties();
            //Disable External Entities Resolving
            dbfFeatures.put("http://xml.org/sax/features/external-general-entities", false);
            dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities", false);
            //Enable namespace awareness
            dbfFeatures.put("http://xml.org/sax/features/namespaces", true);

            DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder(false, false, dbfFeatures);
            return documentBuilder.parse(new ByteArrayInputStream(xmlString.getBytes()));

        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
            return null;
        }
    }

    private static String convertToString(Atom entry) {
        // Builds an empty DOM document with the same hardened builder settings, lets the entry add
        // its node tree, and serializes the document element with a default Transformer into a
        // string. Any failure is logged and yields null.
        try {
            Properties dbfFeatures = new Properties();
            //Disable External Entities Resolving
            dbfFeatures.put("http://xml.org/sax/features/external-general-entities", false);
            dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities", false);
            //Enable namespace awareness
            dbfFeatures.put("http://xml.org/sax/features/namespaces", true);

            DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder(false, false, dbfFeatures);

            Document document = docBuilder.newDocument();
            // The entry builds its nodes into this fresh document; the second argument is passed
            // as null, and the result must have a document element for the DOMSource below.
            entry.appendNode(document, null);

            TransformerFactory fac = TransformerFactory.newInstance();
            Transformer trans = fac.newTransformer();
            DOMSource domSource = new DOMSource(document.getDocumentElement());
            StreamResult streamResult = new StreamResult(new StringWriter());
            trans.transform(domSource, streamResult);

            return streamResult.getWriter().toString();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * To find the connection timeout of underlying HTTP Connection
     *
     * @return the connection timeout in milli seconds
     */
    public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * To set the Connection Timeout of underlying HTTP Connection
     *
     * @param aConnectionTimeout In milli seconds
     */
    public static void setConnectionTimeout(int aConnectionTimeout) {
        // Takes effect on the next connection opened, for every instance, because the value is
        // static; HttpURLConnection treats zero as no timeout.
        connectionTimeout = aConnectionTimeout;
    }

    /**
     * @return the readTimeout
     */
    public static int getReadTimeout() {
        return readTimeout;
    }

    /**
     * @param aReadTimeout the readTimeout to set
     */
    public static void setReadTimeout(int aReadTimeout) {
        // Static like the connect timeout, and applied to each later connection; zero means reads
        // wait without limit.
        readTimeout = aReadTimeout;
    }

    /**
     * ToEncode the value
     *
     * @param input the value to be encoded
     * @return String encoded value
     */
    public static String encode(String input) {
        try {
            return input == null ? "null" : URLEncoder.encode(input, "UTF-8");
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
            // If encoding throws, the raw input is returned unencoded.
            return input;
        }
    }
}
