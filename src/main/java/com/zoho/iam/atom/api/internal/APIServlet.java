/*
 * Serves an Atom XML API over HTTP. Every handler binds the request to the thread, runs authorize
 * to check the ZohoLogin auth token and the org domain named in the URL, and passes the resulting
 * AtomURI to the AtomAPI from AtomAPIAccessUtil. GET returns a paged feed or a single entry, POST
 * creates, PUT updates and DELETE removes. Results are written as Atom XML through APIUtil, and
 * every failure becomes an XML error body with status 500. Each handler ends with
 * APIUtil.cleanupCredentials in a finally block, which clears the per-thread user, org, request
 * and credentials that authorize set up.
 */
package com.zoho.iam.atom.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.internal.Util;
import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.Atom;
import com.zoho.iam.atom.AtomURI;
import com.zoho.iam.atom.Entry;
import com.zoho.iam.atom.Feed;
import com.zoho.iam.atom.api.elements.ID;
import com.zoho.iam.atom.api.elements.Link;
import com.zoho.iam.atom.api.elements.Title;
import com.zoho.iam.atom.api.elements.Updated;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class APIServlet extends HttpServlet {

    static final Logger logger = Logger.getLogger(APIServlet.class.getName());

    private static final long serialVersionUID = 1467082900029804817L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try{
            response.setContentType("application/atom+xml;charset=UTF-8");		//No I18N
            // The request is bound to the thread before authorize runs, and cleanupCredentials in
            // the finally block unbinds it again.
            IAMUtil.setCurrentRequest(request);
			
            // authorize throws APIException when any check fails, and the matching catch below
            // turns its code into the XML error body.
            AtomURI atomURI = authorize(request);			//check whether it is valid

            AtomAPI api =  AtomAPIAccessUtil.getInstance().getAPI();
            Atom atom = null;
            // With no unique id in the URI this is a collection request, answered with a feed;
            // otherwise a single entry is fetched.
            if(atomURI.getUniqueId()==null){
                // A missing or non-numeric start falls back to 0, and a missing or non-numeric
                // total falls back to MAX_ENTRY_PERFEED (20).
                int startIndex = parseInt(request.getParameter("start"), 0);
                int total = parseInt(request.getParameter("total"), APIUtil.MAX_ENTRY_PERFEED);
                Feed feed = api.feed(atomURI.getZOID(), atomURI, startIndex, total);
                 if(feed!=null){
                    // The feed id is the full request URL, and updated is the current time in
                    // epoch milliseconds as a string.
                    feed.setId(new ID(request.getRequestURL().toString()));
                    feed.setUpdated(new Updated(System.currentTimeMillis()+""));
                    feed.setTitle(new Title(atomURI.getDomainName()));
                    int start = feed.getStartIndex(), items = feed.getItemsPerPage();
                    // Paging uses the start and page size that the feed reports, not the requested
                    // ones. Example: start 20, 20 items per page and 45 results give next
                    // start=40&total=20 and previous start=0&total=20.
                    if(start+items<feed.getTotalResults() || start>0){	//prepare the next and preivious links
                        // The base URL is rebuilt from the URI parts, so the links carry only
                        // start and total as query parameters.
                        String url = Util.getIAMURL()+"/"+atomURI.getApiService()+"/"+atomURI.getApiType()+"/"+atomURI.getApiVersion()+"/"+atomURI.getDomainName()+"/"+atomURI.getApiQueryType(); 	//No I18N	//No I18N
                        // For a nested collection, the parent resource and its id are inserted
                        // before the query type.
                        if(IAMUtil.isValid(atomURI.getParentResource())){
                            url = Util.getIAMURL()+"/"+atomURI.getApiService()+"/"+atomURI.getApiType()+"/"+atomURI.getApiVersion()+"/"+atomURI.getDomainName()+"/"+atomURI.getParentResource()+"/"+atomURI.getParentUniqueId()+"/"+atomURI.getApiQueryType(); 	//No I18N	//No I18N

                        }
                        if(start+items<feed.getTotalResults())
                            feed.addLink(new Link("next", url+"?start="+(start+items)+"&total="+items));
                        // The previous start is clamped at 0, so start 10 with 20 per page links
                        // to start=0.
                        if(start>0)
                            feed.addLink(new Link("previous", url+"?start="+Math.max(0, start-items)+"&total="+items));
                    }
                }
                // A null feed is carried through as null and is answered with API102 below.
                atom = feed;
            }
            else{
                atom = api.get(atomURI.getZOID(), atomURI);
            }
            if(atom!=null){
                response.getWriter().print(APIUtil.convertToString(atom));
                return;
            }
            // Reached when neither a feed nor an entry was produced.
            writeErrorResponse(response, APIUtil.getErrorResponse("API102"));
            return;
        }
        catch(APIException ex){
            // API errors keep their own code and description, while any other exception is logged
            // and reported as the generic API102.
            writeErrorResponse(response, APIUtil.getErrorResponse(ex.getErrorCode(), ex.getErrorDescription()));
            return;
        }
        catch(Exception e){
            logger.log(Level.WARNING, null, e);
            writeErrorResponse(response, APIUtil.getErrorResponse("API102"));
            return;
        }
        finally{
            // Runs on every exit path, including the early returns, so the thread state set by
            // authorize does not carry over to the next request served on this thread.
            APIUtil.cleanupCredentials();
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            IAMUtil.setCurrentRequest(request);

            // Clients that can only send POST name the real verb in this header, compared
            // case-insensitively. PUT and DELETE are delegated, and any other value falls through
            // to create.
            String xHTTPMethodOverride = request.getHeader("X-HTTP-Method-Override");
            if(xHTTPMethodOverride!=null){
                if("PUT".equalsIgnoreCase(xHTTPMethodOverride)) {
                    // The delegated handler runs its own authorize and cleanup, and this method's
                    // finally block then runs cleanup a second time.
                    doPut(request,response);
                    return;
                }
                else if ("DELETE".equalsIgnoreCase(xHTTPMethodOverride)) {
                    doDelete(request,response);
                    return;
                }
            }
            // The content type is set only on the create path, after the override check.
            response.setContentType("application/atom+xml;charset=UTF-8");		//No I18N
            AtomURI atomURI = authorize(request);			//check whether it is valid

            AtomAPI api =  AtomAPIAccessUtil.getInstance().getAPI();
            // The AtomAPI implementation parses the request body into an Entry for this URI.
            Entry atomFromRequest = api.convertToObject(atomURI, request);

            Entry entry = api.create(atomURI.getZOID(), atomURI, atomFromRequest);
            if(entry!=null){
                // Updated holds epoch milliseconds as a string. A non-numeric value makes
                // parseLong throw, and the generic catch reports it as API102.
                if(entry.getUpdated()!=null)
                    response.addDateHeader("Last-Modified", Long.parseLong(entry.getUpdated().getTime()));
                // Answers 201 Created and echoes the stored entry back.
                response.setStatus(HttpServletResponse.SC_CREATED);
                response.getWriter().print(APIUtil.convertToString(entry));
            }
            else{
                writeErrorResponse(response, APIUtil.getErrorResponse("API102"));
            }
        }catch (APIException ex) {
            logger.log(Level.WARNING, null, ex);
            writeErrorResponse(response, APIUtil.getErrorResponse(ex.getErrorCode(),ex.getErrorDescription()));
            return;
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
            writeErrorResponse(response, APIUtil.getErrorResponse("API102"));
        }finally{
            APIUtil.cleanupCredentials();
        }
    }

    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            IAMUtil.setCurrentRequest(request);
            AtomURI atomURI = authorize(request);			//check whether it is valid

            AtomAPI api =  AtomAPIAccessUtil.getInstance().getAPI();
            // A false result is answered with API102. Success answers 204 with no body and no
            // content type set.
            boolean isDeleted = api.delete(atomURI.getZOID(), atomURI);
            if(isDeleted){
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            }
            else{
                writeErrorResponse(response, APIUtil.getErrorResponse("API102"));
            }
        } catch (APIException ex) {
            writeErrorResponse(response, APIUtil.getErrorResponse(ex.getErrorCode(), ex.getErrorDescription()));
            return;
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
            writeErrorResponse(response, APIUtil.getErrorResponse("API102"));
        }finally{
            APIUtil.cleanupCredentials();
        }
    }

    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            response.setContentType("application/atom+xml;charset=UTF-8");		//No I18N
            IAMUtil.setCurrentRequest(request);
          
            AtomURI atomURI = authorize(request);
            AtomAPI api =  AtomAPIAccessUtil.getInstance().getAPI();
            Entry atomFromRequest = api.convertToObject(atomURI, request);

            // Same flow as create, except that the status stays at the container default and the
            // updated entry is written back.
            Entry entry = api.update(atomURI.getZOID(), atomURI, atomFromRequest);
            if(entry!=null){
                if(entry.getUpdated()!=null)
                    response.addDateHeader("Last-Modified",Long.parseLong(entry.getUpdated().getTime()));	
                response.getWriter().print(APIUtil.convertToString(entry));
            }
            else{
                writeErrorResponse(response, APIUtil.getErrorResponse("API102"));
            }
        } catch (APIException ex) {
            writeErrorResponse(response, APIUtil.getErrorResponse(ex.getErrorCode(), ex.getErrorDescription()));
            return;
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
            writeErrorResponse(response, APIUtil.getErrorResponse("API102"));
        }finally{
            APIUtil.cleanupCredentials();
        }
    }

    /**
     * Accepts only headers that start with "ZohoLogin auth" and returns the text between the first
     * and second "="; for example, "ZohoLogin authtoken=abc" gives "abc". Any other scheme, or a
     * missing header, gives null.
     */
    private String getAuthorizationHeader(HttpServletRequest request) {
        String header = request.getHeader("Authorization");		//No I18N
        if (header != null) {
            return (header.startsWith("ZohoLogin auth")) ? header.split("=")[1] : null;		//No I18N
        }
        return null;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
     * an absent parameter also yields defValue. Negative numbers pass through unchanged.
     */
    private int parseInt(String value, int defValue) {
        int intvalue = defValue;
        try {
            intvalue = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            intvalue = defValue;
        }
        return intvalue;
    }

    /**
     * Builds the AtomURI from the request path alone, without the query string, and stores it as
     * the ATOM_URI request attribute for later code handling this request.
     */
    private AtomURI parseURL(HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        AtomURI uri = new AtomURI(requestURI);
        request.setAttribute("ATOM_URI", uri);		//No I18N
        return uri;
    }

    /**
     * The checks run in this order: token present (API104), token valid for an org
     * (validateAPIkey, which also sets the thread credentials), domain present in the URL (O101),
     * domain known (O102), domain verified (O103), and domain owned by the key's org (API101).
     * Only after all of them pass are the ZOID and remote IP stored on the URI that the handlers
     * pass to AtomAPI.
     */
    private AtomURI authorize(HttpServletRequest request) throws APIException {
        try {
            String header = getAuthorizationHeader(request);
            if( header == null ){
                throw new APIException("API104");		//No I18N
            }
            long ZOIDfromApiKey = APIUtil.validateAPIkey(header);
            AtomURI atomURI = parseURL(request);
            String domainName = atomURI.getDomainName();
            if(domainName==null)
                throw new APIException("O101");
            OrgDomain domain = Util.ORGAPI.getOrgDomain(domainName);
            if(domain==null){
                throw new APIException("O102");
            }
            if(!domain.isVerified()){
                throw new APIException("O103");
            }
            long ZOID = domain.getZOID();
            if(ZOID!=ZOIDfromApiKey){
                throw new APIException("API101");			//No I18N
            }
            atomURI.setZOID(ZOID);
            atomURI.setRemoteIP(request.getRemoteAddr());
            return atomURI;
        } catch (IAMException ex) {
            // Backend IAM failures are logged at SEVERE and surface as the generic API102.
            logger.log(Level.SEVERE, null, ex);
            throw new APIException("API102");
        }
    }

    /**
     * Every error shares status 500 whatever its code, so clients tell errors apart only by the
     * code in the XML body.
     */
    public void writeErrorResponse(HttpServletResponse response,String error) throws IOException{
        response.setCharacterEncoding("UTF-8");
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.getWriter().print(error);
    }

}
