/*
 * An Atom-style endpoint for a single organization: get and update read and write an org's names
 * and contact person, while feed, create and delete always refuse with API107. Requests are parsed
 * into an OrgEntry by convertToObject and checked by validate. Results are rebuilt into an
 * OrgEntry with self and edit links by convertToOrgEntry. Update resolves the contact email to a
 * user id before writing, then re-reads the org so the response shows the stored values.
 */
package com.zoho.iam.atom.api.internal;

import com.adventnet.iam.AccessControlMetaData;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.AtomURI;
import com.zoho.iam.atom.Entry;
import com.zoho.iam.atom.Feed;
import com.zoho.iam.atom.api.elements.Link;
import com.zoho.iam.atom.api.vo.user.OrgEntry;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class OrgProvisioningAPI implements AtomAPI{
	
	Logger logger = Logger.getLogger(OrgProvisioningAPI.class.getName());

	@AccessControlMetaData.orgmembercustom(args = 2)
	@Override
	public Entry get(long ZOID,AtomURI atomUri) throws APIException {
		
		// A lookup failure is logged and the caller gets null rather than an exception.
		try {
			Org org = Util.ORGAPI.getOrg(ZOID);
			return convertToOrgEntry(org,atomUri);
		} catch (IAMException ex) {
			logger.log(Level.SEVERE, null, ex);
		}
		return null;
	}

	@Override
	public Feed feed(long ZOID, AtomURI atomUri, int start, int limit) throws APIException {
		throw new APIException("API107");
	}

	@Override
	public Entry create(long ZOID, AtomURI atomUri, Entry entry) throws APIException {
		throw new APIException("API107");
	}

	@AccessControlMetaData.orgadmincustom(args = 2)
	@Override
	public Entry update(long ZOID,AtomURI atomUri, Entry entry) throws APIException {
		
		try {
			// The cast expects the OrgEntry built by convertToObject; any other Entry type fails
			// here.
			OrgEntry orgEntry = (OrgEntry) entry;
			String contactEmailAddress = orgEntry.getContactPersonEmailAddress();
			long contactZUID;
			Org org = Util.ORGAPI.getOrg(ZOID);
			if(org == null){
				throw new APIException("O102");
			}
			// The current contact is the default, so a missing email or one that matches no user
			// keeps the existing contact rather than clearing it.
			contactZUID = org.getOrgContact();
			if(contactEmailAddress != null){
				UserEmail email = Util.USERAPI.getEmail(contactEmailAddress);
				if(email != null)
				{
					contactZUID = email.getZUID();
				}
			}
			Util.ORGAPI.updateOrg(ZOID,orgEntry.getScreenName(),orgEntry.getFullName(),orgEntry.getDisplayName(),contactZUID);
			return convertToOrgEntry(Util.ORGAPI.getOrg(ZOID),atomUri);
		} catch (IAMException ex) {
			// Failures in the lookups or the update are logged at INFO and reported to the caller
			// as API102.
			logger.log(Level.INFO, null, ex);
			throw new APIException("API102");
		}
		
	}

	@Override
	public boolean delete(long ZOID,AtomURI atomUri) throws APIException {

		throw new APIException("API107");
	}
	
	@Override
	public Entry convertToObject(AtomURI atomUri,HttpServletRequest request) {

		// Any parse failure is logged and yields null instead of an entry.
		try{
			Document document = APIUtil.getDocumentFromRequest(request);
			OrgEntry entry = new OrgEntry();
			entry.initNode(document.getDocumentElement());
			return entry;
		}catch(Exception ex){
			logger.log(Level.SEVERE, null, ex);
		}
		return null;
	}

	private Entry convertToOrgEntry(Org org,AtomURI atomURI) {
		
		String primaryEmail="";
		// Failing to fetch the contact's email is not fatal; the entry then carries an empty
		// string.
		try {
			UserEmail email = Util.USERAPI.getPrimaryEmail(org.getOrgContact());
			if(email!=null)
				primaryEmail = email.getEmailId();
		} catch (IAMException ex) {
			logger.log(Level.WARNING, "Error fetching the email address of the org contact", ex);
		}
		
		OrgEntry entry = new OrgEntry(""+org.getZOID(), org.getOrgName(), org.getDisplayName(),org.getScreenName(),primaryEmail);
		// Joins the IAM base URL with service, type, version, domain and query type, as
		// base/service/type/version/domain/querytype; the same URL serves as the edit link.
		String selfURL = Util.getIAMURL()+"/"+atomURI.getApiService()+"/"+atomURI.getApiType()+"/"+atomURI.getApiVersion()+"/"+atomURI.getDomainName()+"/"+atomURI.getApiQueryType();
		entry.addLink(new Link("self",selfURL));
		entry.addLink(new Link("edit", selfURL));
		return entry;
	}

	@Override
	public boolean validate(Entry atom) throws APIException {
		// Each check runs only when IAMUtil.isValid accepts the field, so absent fields pass; the
		// contact passes if it is either a valid user name or a valid email id.
		OrgEntry entry=(OrgEntry)atom;
		if (IAMUtil.isValid(entry.getContactPersonEmailAddress()) ){
			if(!IAMUtil.isValidUserName(entry.getContactPersonEmailAddress(), false) && !IAMUtil.isValidEmailId(entry.getContactPersonEmailAddress())){
				throw new APIException("U103","Invalid user name '" + entry.getContactPersonEmailAddress() + "' found");
			}
		}
		if (IAMUtil.isValid(entry.getDisplayName()) && SecurityUtil.detectXSS(entry.getDisplayName())){
			throw new APIException("API109","Unsupported characters found in DisplayName field");
		}	
		if (IAMUtil.isValid(entry.getScreenName()) && (!IAMUtil.isValidScreenName(entry.getScreenName()))){
			throw new APIException("API109","Unsupported characters found in ScreenName field");
		}
		if (IAMUtil.isValid(entry.getFullName()) && SecurityUtil.detectXSS(entry.getFullName())){
			throw new APIException("API109","Unsupported characters found in DisplayName field");
		}
		return true;
	}
}
