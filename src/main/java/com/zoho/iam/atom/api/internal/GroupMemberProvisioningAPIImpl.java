/*
 * Serves the Atom group-member resource: the AtomURI's parent unique id is parsed as the group id
 * and its unique id names the member. get, update and delete resolve that member by email, and
 * create takes the email from the entry body. Each operation first loads the group and throws
 * API100 when it belongs to a different org than ZOID. It then calls the group API and turns the
 * resulting GroupMember into a GroupMemberEntry with self and edit links. Most IAMExceptions are
 * logged and reported as null or false; create maps a few known causes to GM error codes.
 */
package com.zoho.iam.atom.api.internal;

import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.AtomURI;
import com.zoho.iam.atom.Entry;
import com.zoho.iam.atom.Feed;
import com.zoho.iam.atom.api.elements.Link;
import com.zoho.iam.atom.api.vo.group.GroupMemberEntry;
import com.zoho.iam.atom.api.vo.group.GroupMemberFeed;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class GroupMemberProvisioningAPIImpl implements AtomAPI {

    private static final Logger LOGGER = Logger.getLogger(GroupMemberProvisioningAPIImpl.class.getName());

    @Override
    public Entry get(long ZOID, AtomURI atomUri) throws APIException {
        try {
            // The parent unique id in the URI is the group's ZGID.
            long ZGID = IAMUtil.getLong(atomUri.getParentUniqueId());
            Group g = Util.GROUPAPI.getGroup(ZGID);
            // The org check runs only when the group is found; a null group goes on to the member
            // lookup.
            if (g != null && g.getZOID() != ZOID) {
                throw new APIException("API100");
            }
            UserEmail email = Util.USERAPI.getEmail(atomUri.getUniqueId());
            if (email == null) {
                throw new APIException("GM101");
            }
            // Returns null when the user exists but is not a member of this group.
            return getGroupMemberEntry(ZGID, email.getZUID(), atomUri);
        } catch (IAMException ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
        // Reached only after an IAMException, which is logged and reported as no entry.
        return null;
    }

    @Override
    public Feed feed(long ZOID, AtomURI atomUri, int start, int limit) throws APIException {
        try {
            long ZGID = IAMUtil.getLong(atomUri.getParentUniqueId());
            Group g = Util.GROUPAPI.getGroup(ZGID);
            if (g != null && g.getZOID() != ZOID) {
                throw new APIException("API100");
            }
            // start and limit go straight to the group API, so paging follows its rules.
            List<GroupMember> groupMembers = Util.GROUPAPI.getGroupMembers(ZGID, start, limit);
            if (groupMembers == null) {
                return null;
            }
            GroupMemberFeed memberFeed = new GroupMemberFeed();
            for (GroupMember gm : groupMembers) {
                memberFeed.addGroupMember(convertToGroupMemberEntry(atomUri, gm));
            }
            memberFeed.setStartIndex(start);
            memberFeed.setItemsPerPage(limit);
            // A short page is taken as the last one, so the total is start plus the rows returned;
            // for example, start 20, limit 10 and 4 rows give 24. A full page asks the group API
            // for the real member count instead.
            int size = (int) (groupMembers.size() < limit ? groupMembers.size() + start : Util.GROUPAPI.getGroupMemberCount(ZGID).longValue());
            memberFeed.setTotalResults(size);
            return memberFeed;
        } catch (IAMException ex) {
            LOGGER.log(Level.WARNING, null, ex);
            return null;
        }
    }

    @Override
    public Entry create(long ZOID, AtomURI atomUri, Entry atom) throws APIException {
        try {
            long ZGID = IAMUtil.getLong(atomUri.getParentUniqueId());
            Group g = Util.GROUPAPI.getGroup(ZGID);
            if (g != null && g.getZOID() != ZOID) {
                throw new APIException("API100");
            }
            GroupMemberEntry memberEntry = (GroupMemberEntry) atom;
            // Unlike get, update and delete, create reads the member's email from the request
            // body, not from the URI.
            UserEmail email = Util.USERAPI.getEmail(memberEntry.getEmailAddress());
            if (email == null) {
                throw new APIException("GM101");
            }
            // Owner and moderator flags come from the request entry.
            boolean result = Util.GROUPAPI.addMemberInGroup(ZGID, email.getZUID(), memberEntry.isOwner(), memberEntry.isModerator(), true);
            if (!result) {
                // A false result from the group API is reported as no entry, not as an error.
                return null;
            }
            return getGroupMemberEntry(ZGID, email.getZUID(), atomUri);
        } catch (IAMException ex) {
            // Known causes map to API codes: error code G106 becomes GM102, a description equal to
            // the first policy text (ignoring case) becomes GM103, and one containing the second
            // text becomes GM104. Any other failure is logged and yields null.
            if (ex.getErrorCodeObj() == IAMException.IAMErrorCode.G106) {
                throw new APIException("GM102");
            }
            if (ex.getErrorDescription() != null) {
                if (ex.getErrorDescription().equalsIgnoreCase("Policy doesn't support to add non org users")) {
                    throw new APIException("GM103");
                }
                if (ex.getErrorDescription().toLowerCase().contains("policy doesn't allow to add in the group")) {
                    throw new APIException("GM104");
                }
            }
            LOGGER.log(Level.WARNING, null, ex);
        }
        return null;
    }

    @Override
    public Entry update(long ZOID, AtomURI atomUri, Entry atom) throws APIException {
        try {
            long ZGID = IAMUtil.getLong(atomUri.getParentUniqueId());
            Group g = Util.GROUPAPI.getGroup(ZGID);
            if (g != null && g.getZOID() != ZOID) {
                throw new APIException("API100");
            }
            GroupMemberEntry memberEntry = (GroupMemberEntry) atom;
            UserEmail email = Util.USERAPI.getEmail(atomUri.getUniqueId());
            if (email == null) {
                throw new APIException("GM101");
            }
            // Only the moderator flag is used here: moderator maps to level 1 and anything else to
            // 0; the entry's owner flag is not read.
            boolean result = Util.GROUPAPI.changeUserLevel(email.getZUID(), ZGID, memberEntry.isModerator()? 1 : 0);
            if (!result) {
                return null;
            }
            return getGroupMemberEntry(ZGID, email.getZUID(), atomUri);
        } catch (IAMException ex) {
            LOGGER.log(Level.WARNING, null, ex);
            return null;
        }
    }

    @Override
    public boolean delete(long ZOID, AtomURI atomUri) throws APIException {
        try {
            long ZGID = IAMUtil.getLong(atomUri.getParentUniqueId());
            //Fetch the group first and compare its ZOID to check if user has delete permission on group.
            Group g = Util.GROUPAPI.getGroup(ZGID);
            if (g != null && g.getZOID() != ZOID) {
                throw new APIException("API100");
            }
            UserEmail email = Util.USERAPI.getEmail(atomUri.getUniqueId());
            if (email == null) {
                throw new APIException("GM101");
            }
            // Returns the group API's own success flag; an IAMException gives false instead.
            return Util.GROUPAPI.deleteMemberFromGroup(email.getZUID(), ZGID);
        } catch (IAMException ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
        return false;
    }

    @Override
    public Entry convertToObject(AtomURI atomUri, HttpServletRequest request) {
        try {
            // The request body is parsed as an XML document and its root element fills the entry;
            // any failure is logged and yields null.
            Document document = APIUtil.getDocumentFromRequest(request);
            GroupMemberEntry entry = new GroupMemberEntry();
            entry.initNode(document.getDocumentElement());
            return entry;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Override
    public boolean validate(Entry atom) throws APIException {
        GroupMemberEntry memberEntry = (GroupMemberEntry) atom;
        String emailAddress = memberEntry.getEmailAddress();
        // The address is rejected only when IAMUtil.isValid accepts it but it is neither a valid
        // user name nor a valid email id, so a missing address passes here and fails later at the
        // email lookup.
        if (IAMUtil.isValid(emailAddress) && !IAMUtil.isValidUserName(emailAddress) && !IAMUtil.isValidEmailId(emailAddress)){
            throw new APIException("U104");
        }
        return true;
    }

    private GroupMemberEntry convertToGroupMemberEntry(AtomURI atomURI, GroupMember gm) {
        GroupMemberEntry entry = new GroupMemberEntry(gm.getUserName(), gm.isOwner(), gm.isModerator());
        // Builds base/service/type/version/domain/parentResource/parentId/queryType/email, and the
        // same URL serves as both the self and the edit link.
        String selfURL = Util.getIAMURL()+"/"+atomURI.getApiService()+"/"+atomURI.getApiType()+"/"+atomURI.getApiVersion()+"/"+atomURI.getDomainName()+"/"+atomURI.getParentResource()+"/"+atomURI.getParentUniqueId()+"/"+atomURI.getApiQueryType()+"/"+entry.getEmailAddress();
        entry.addLink(new Link("self", selfURL));
        entry.addLink(new Link("edit", selfURL));
        return entry;
    }

    private GroupMemberEntry getGroupMemberEntry(long ZGID, long ZUID, AtomURI atomURI) throws IAMException {
        // Null when the user is not in the group.
        GroupMember groupMember = Util.GROUPAPI.getGroupMember(ZGID, ZUID);
        if (groupMember != null) {
            return convertToGroupMemberEntry(atomURI, groupMember);
        }
        return null;
    }
}
