/*
 * Serves the Atom group resource for an org. get, update and delete find the group with
 * APIUtil.getGroup from the URI's unique id and ignore groups from other orgs. feed pages through
 * the org's groups. create adds a group whose moderators and members are resolved from email to
 * ZUID. update changes the name and description, then compares the requested membership with the
 * current one to decide which members to delete, re-level and add. convertToGroupEntry builds
 * every response, including members, group emails, update time and links. In create, update and
 * delete, IAMExceptions become API102, except that G103 is passed through.
 */
package com.zoho.iam.atom.api.internal;

import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.AtomURI;
import com.zoho.iam.atom.Entry;
import com.zoho.iam.atom.api.elements.Link;
import com.zoho.iam.atom.api.elements.Updated;
import com.zoho.iam.atom.api.vo.group.GroupEntry;
import com.zoho.iam.atom.api.vo.group.GroupFeed;
import com.zoho.iam.atom.api.vo.group.GroupMemberEntry;
import com.zoho.iam.atom.api.vo.group.GroupProperties;
import com.zoho.iam.atom.api.vo.user.UserEmailEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class GroupProvisioningAPIImpl implements AtomAPI {

    private static final Logger LOGGER = Logger.getLogger(GroupProvisioningAPIImpl.class.getName());

    @Override
    public GroupEntry get(long ZOID, AtomURI atomUri) throws APIException {
        try {
            // A missing group or one from another org gives null rather than an error; an
            // IAMException is logged at INFO and also gives null.
            Group group = APIUtil.getGroup(ZOID, atomUri.getUniqueId());
            if (group == null || group.getZOID() != ZOID) {
                return null;
            }
            return convertToGroupEntry(group, Util.GROUPAPI.getGroupEmails(group.getZGID()), atomUri);
        } catch (IAMException ex) {
            LOGGER.log(Level.INFO, null, ex);
        }
        return null;
    }

    @Override
    public GroupFeed feed(long ZOID, AtomURI atomUri, int start, int limit) throws APIException {
        try {
            List<Group> groups = Util.ORGAPI.getOrgGroups(ZOID, start, limit);
            if (groups == null) {
                return null;
            }
            GroupFeed groupFeed = new GroupFeed();
            for (Group g : groups) {
                // The loop stops only once more than limit entries are present; with limit 10 it
                // breaks before adding the 12th group, when 11 are already in the feed.
                if ((groupFeed.getGroupEntries() != null) && groupFeed.getGroupEntries().size() > limit) {
                    break;
                }
                // Each group needs its own email fetch, plus a member walk inside
                // convertToGroupEntry.
                groupFeed.addGroupEntry(convertToGroupEntry(g, Util.GROUPAPI.getGroupEmails(g.getZGID()), atomUri));
            }
            groupFeed.setItemsPerPage(limit);
            groupFeed.setStartIndex(start);
            // The total comes from a separate count of the org's groups, not from the size of the
            // page.
            int count = (int) Util.ORGAPI.getOrgGroupsCount(ZOID);
            groupFeed.setTotalResults(count);
            return groupFeed;
        } catch (IAMException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Override
    public GroupEntry create(long ZOID, AtomURI atomUri, Entry atom) throws APIException {
        try {
            GroupEntry groupEntry = (GroupEntry) atom;
            GroupProperties properties = groupEntry.getProperties();
            // Checked here as well as in validate, because validate skips these checks when
            // properties is null.
            if (properties == null || !IAMUtil.isValid(properties.getGroupName())) {
                throw new APIException("G101");
            }
            //For existing group its just throwing api-exception.
            long ZGID = Util.GROUPAPI.addGroup(ZOID, properties.getGroupName(), properties.getDisplayName(), properties.getDescription(), 1, true, true, -1L, toZUIDs(groupEntry.getModerators()), toZUIDs(groupEntry.getMembers()));
            Group group = Util.GROUPAPI.getGroup(ZGID);
            if (group == null) {
                return null;
            }
            return convertToGroupEntry(group, Util.GROUPAPI.getGroupEmails(ZGID), atomUri);
        } catch (IAMException ex) {
            // A G103 error code from IAM is passed on as G103; any other failure is logged and
            // reported as API102.
            if (IAMException.IAMErrorCode.G103 == ex.getErrorCodeObj()) {
                throw new APIException("G103");//No I18N
            }
            LOGGER.log(Level.WARNING, null, ex);
            throw new APIException("API102");
        }
    }

    @Override
    public GroupEntry update(long ZOID, AtomURI atomUri, Entry atom) throws APIException {
        try {
            GroupEntry groupEntry = (GroupEntry) atom;
            GroupProperties properties = groupEntry.getProperties();
            if (properties == null || !IAMUtil.isValid(properties.getGroupName())) {
                throw new APIException("G101");
            }
            Group group = APIUtil.getGroup(ZOID, atomUri.getUniqueId());
            // A ZOID of -1 is treated as having no org, so there is no group to update.
            if (group == null || ZOID == -1 || group.getZOID() != ZOID) {
                return null;
            }
            //update group name and description.
            boolean result = Util.GROUPAPI.updateGroup(group.getZGID(), properties.getGroupName(), properties.getDescription());
            if (!result) {
                return null;
            }
            Long[] moderatorZUIDs = toZUIDs(groupEntry.getModerators());
            Long[] memberZUIDs = toZUIDs(groupEntry.getMembers());
            // Copied into ArrayLists because entries are removed below, which the fixed-size list
            // from Arrays.asList would refuse.
            List<Long> moderators = moderatorZUIDs == null ? null : new ArrayList<Long>(Arrays.asList(moderatorZUIDs));
            List<Long> members = memberZUIDs == null ? null : new ArrayList<Long>(Arrays.asList(memberZUIDs));

            List<Long> membersToDelete = new ArrayList<Long>();
            List<Long> newMembers = new ArrayList<Long>();
            List<Long> newModerators = new ArrayList<Long>();
            Map<Long, Integer> changeMemberShip = new HashMap<Long, Integer>();
            //GroupMembers(both moderators and members) with ZUID
            Iterator<GroupMember> iterator = Util.GROUPAPI.getGroupMembersIterator(group.getZGID());
            while (iterator.hasNext()) {
                GroupMember gm = iterator.next();
                long memZUID = gm.getZUID();
                boolean isMember = members != null && members.contains(memZUID);
                boolean isModerator = moderators != null && moderators.contains(memZUID);
                // If neither list was sent, every non-owner is deleted; otherwise a member missing
                // from both lists is deleted, and owners are always kept. For example, with
                // current A (member), B (moderator) and O (owner) and a request listing only A as
                // member, B is deleted and O stays.
                if ((members == null && moderators == null) || !(isMember || isModerator)) {
                    //not in request
                    if (!gm.isOwner()) {
                        membersToDelete.add(memZUID);
                    }
                    continue;
                }
                // A moderator requested as a member goes to level 0, and a member requested as a
                // moderator goes to level 1. A ZUID in both lists ends at level 0 because isMember
                // is checked first. Changed ZUIDs are removed from both lists so they are not
                // added again.
                if ((isMember && gm.isModerator()) || (isModerator && !gm.isModerator())) {
                    //find all members who is moderator but now requested as member
                    //find all members who is member but now requested as moderator
                    changeMemberShip.put(memZUID, isMember ? 0 : 1);
                    if (members != null) {
                        members.remove(memZUID);
                    }
                    if (moderators != null) {
                        moderators.remove(memZUID);
                    }
                }
            }

            //find members alone or moderators alone to add
            if (members != null && !members.isEmpty()) {
                newMembers.addAll(members);
            }
            if (moderators != null && !moderators.isEmpty()) {
                newModerators.addAll(moderators);
            }

            if (changeMemberShip != null && !changeMemberShip.isEmpty()) {
                Set<Long> changableZUIDs = changeMemberShip.keySet();
                for (Long memZUID : changableZUIDs) {
                    // Changes are applied in this order: level changes, then deletions, then
                    // additions.
                    Util.GROUPAPI.changeUserLevel(memZUID, group.getZGID(), changeMemberShip.get(memZUID));
                }
            }

            for (Long memZUID : membersToDelete) {
                Util.GROUPAPI.deleteMemberFromGroup(memZUID, group.getZGID());
            }

            // Empty lists become null, and the add call is skipped only when both are null.
            Long[] newMemberArray = newMembers.isEmpty() ? null : newMembers.toArray(new Long[newMembers.size()]);
            Long[] newModeratorArray = newModerators.isEmpty() ? null : newModerators.toArray(new Long[newModerators.size()]);
            if (newMemberArray != null || newModeratorArray != null) {
                Util.GROUPAPI.addMembersInGroup(newModeratorArray, newMemberArray, group.getZGID());
            }
            // The group is reloaded so the response shows the updated name, description and
            // members.
            group = Util.GROUPAPI.getGroup(group.getZGID());
            return convertToGroupEntry(group, Util.GROUPAPI.getGroupEmails(group.getZGID()), atomUri);
        } catch (IAMException ex) {
            if (IAMException.IAMErrorCode.G103 == ex.getErrorCodeObj()) {
                throw new APIException("G103");
            }
            LOGGER.log(Level.WARNING, null, ex);
            throw new APIException("API102");
        }
    }

    @Override
    public boolean delete(long ZOID, AtomURI atomUri) throws APIException {
        try {
            Group group = APIUtil.getGroup(ZOID, atomUri.getUniqueId());
            if (group == null || ZOID == -1 || group.getZOID() != ZOID) {
                return false;
            }
            // Returns the group API's result; an IAMException becomes API102 rather than false.
            return Util.GROUPAPI.deleteGroup(group.getZGID());
        } catch (IAMException ex) {
            LOGGER.log(Level.WARNING, null, ex);
            throw new APIException("API102");
        }
    }

    @Override
    public Entry convertToObject(AtomURI atomUri, HttpServletRequest request) {
        return APIUtil.getGroupEntry(request);
    }

    @Override
    public boolean validate(Entry atom) throws APIException {
        GroupEntry groupEntry = (GroupEntry) atom;
        List<UserEmailEntry> emailAddresses = groupEntry.getEmailAddresses();
        GroupProperties properties = groupEntry.getProperties();
        // Property checks run only when properties are present; create and update reject null
        // properties themselves with G101.
        if (properties != null) {
            if (!IAMUtil.isValid(properties.getGroupName())) {
                throw new APIException("G101", "GroupName cannot be NULL");
            }
            // The group name is always checked by SecurityUtil.detectXSS, while the display name
            // and description are checked only when IAMUtil.isValid accepts them.
            if (SecurityUtil.detectXSS(properties.getGroupName())) {
                throw new APIException("API109", "Unsupported characters found in GroupName field");
            }
            if (IAMUtil.isValid(properties.getDisplayName()) && SecurityUtil.detectXSS(properties.getDisplayName())) {
                throw new APIException("API109", "Unsupported characters found in DisplayName field");
            }
            if (IAMUtil.isValid(properties.getDescription()) && SecurityUtil.detectXSS(properties.getDescription())) {
                throw new APIException("API109", "Unsupported characters found in Description field");
            }
        }
        if (emailAddresses != null) {
            for (UserEmailEntry groupEmailEntry : emailAddresses) {
                // Group emails and member emails must pass isValidEmailId; plain user names are
                // not accepted here.
                if (!IAMUtil.isValidEmailId(groupEmailEntry.getEmailAddress())) {
                    throw new APIException("U104", "Invalid email address '" + groupEmailEntry.getEmailAddress() + "' found");
                }
            }
        }
        List<GroupMemberEntry> groupMembers = groupEntry.getAllMembers();
        if (groupMembers != null) {
            for (GroupMemberEntry groupMemberEntry : groupMembers) {
                if (!IAMUtil.isValidEmailId(groupMemberEntry.getEmailAddress())) {
                    throw new APIException("U104", "Invalid member email address '" + groupMemberEntry.getEmailAddress() + "' found");
                }
            }
        }

        return true;
    }

    private GroupEntry convertToGroupEntry(Group group, List<UserEmail> emails, AtomURI atomURI) {
        GroupEntry entry = new GroupEntry(group.getGroupName(), group.getGroupName(), group.getDescription(), null, null);
        // The ZGID is stored as a string unique id, and the same ZGID ends the self URL.
        entry.getProperties().setUniqueId("" + group.getZGID());
        // A last-modified time of -1 is treated as absent, so no Updated element is set.
        if (group.getLastModifiedTime() != -1) {
            Updated updated = new Updated(group.getLastModifiedTime() + "");
            entry.setUpdated(updated);
        }
        try {
            //Add every current group member to the entry.
            Iterator<GroupMember> iterator = Util.GROUPAPI.getGroupMembersIterator(group.getZGID());
            while (iterator.hasNext()) {
                GroupMember groupMember = iterator.next();
                GroupMemberEntry groupMemberEntry = new GroupMemberEntry(groupMember.getUserName(), groupMember.isOwner(), groupMember.isModerator());
                entry.addMember(groupMemberEntry);
            }
        } catch (IAMException ex) {
            LOGGER.log(Level.WARNING, "@@@@GROUPROVISIONING: Exception while fetching group members iterator : " , ex);
        }
        if (emails != null) {
            for (UserEmail userEmail : emails) {
                UserEmailEntry emailEntry = new UserEmailEntry(userEmail.getEmailId(), userEmail.isConfirmed(), userEmail.isPrimary());
                entry.addEmailAddress(emailEntry);
            }
        }
        if (group.getLastModifiedTime() != -1) {
            Updated updated = new Updated(group.getLastModifiedTime() + "");
            entry.setUpdated(updated);
        }
        // Builds base/service/type/version/domain/queryType/ZGID, and the same URL serves as both
        // the self and the edit link.
        String selfURL = Util.getIAMURL()+"/"+atomURI.getApiService()+"/"+atomURI.getApiType()+"/"+atomURI.getApiVersion()+"/"+atomURI.getDomainName()+"/"+atomURI.getApiQueryType()+"/"+group.getZGID();
        entry.addLink(new Link("self", selfURL));
        entry.addLink(new Link("edit", selfURL));
        return entry;
    }

    /**
     * Returns null for a null or empty list. It throws G102 when the user lookup finds fewer users
     * than emails (for example, 3 emails resolving to 2 users) and API102 on an IAM failure. The
     * array is sized from the users that were found.
     */
    private Long[] toZUIDs(List<GroupMemberEntry> members) throws APIException {
        try {
            if (members == null || members.isEmpty()) {
                return null;
            }
            String[] emails = new String[members.size()];
            int i = 0;
            for (GroupMemberEntry groupMemberEntry : members) {
                emails[i] = groupMemberEntry.getEmailAddress();
                i++;
            }
            List<User> users = Util.USERAPI.getUsers(emails);
            if (users == null || users.size() < emails.length) {
                throw new APIException("G102");
            }
            Long[] zuids = new Long[users.size()];
            i = 0;
            for (User user : users) {
                zuids[i] = user.getZUID();
                i++;
            }
            return zuids;
        } catch (IAMException ex) {
            LOGGER.log(Level.WARNING, null, ex);
            throw new APIException("API102");
        }
    }
}
