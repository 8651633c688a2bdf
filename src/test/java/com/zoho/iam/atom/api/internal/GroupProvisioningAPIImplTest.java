/*
 * Drives group and group-member provisioning through ZBAction against the shared test server,
 * signed in as the seeded admin. The tests create, update, rename and delete groups, list them,
 * and check the error codes for a duplicate name, an unknown member and markup in a name. They
 * also add, promote, list and remove members. Some tests work on groups they create; others rely
 * on the seeded group "staff" with id 301, whose owner is admin.
 */
package com.zoho.iam.atom.api.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.action.ZBAction;
import com.zoho.iam.atom.api.vo.group.GroupEntry;
import com.zoho.iam.atom.api.vo.group.GroupFeed;
import com.zoho.iam.atom.api.vo.group.GroupMemberEntry;
import com.zoho.iam.atom.api.vo.group.GroupMemberFeed;
import com.zoho.iam.atom.api.vo.user.UserEntry;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class GroupProvisioningAPIImplTest {
    /**
     * One admin client is shared by every test in the class.
     */
    private static ZBAction admin;

    @BeforeAll
    static void start() throws Exception {
        admin = TestServer.admin();
    }

    /**
     * The name fills both name-like fields, so a lookup by name works on groups built here.
     */
    private static GroupEntry group(String name, GroupMemberEntry... members) {
        GroupEntry entry = new GroupEntry(name, name, "about " + name, null, null);
        for (GroupMemberEntry m : members) {
            entry.addMember(m);
        }
        return entry;
    }

    /**
     * Keyed by email address; a group without members gives an empty map, not null.
     */
    private static Map<String, Boolean> moderatorFlags(GroupEntry entry) {
        Map<String, Boolean> flags = new HashMap<>();
        if (entry.getAllMembers() != null) {
            entry.getAllMembers().forEach(m -> flags.put(m.getEmailAddress(), m.isModerator()));
        }
        return flags;
    }

    @Test
    void createsUpdatesAndDeletesAGroup() throws Exception {
        GroupEntry created = admin.addGroup(group("team", new GroupMemberEntry("admin@example.com", false, true),
                new GroupMemberEntry("jane@example.com", false, false)));
        String zgid = created.getProperties().getUniqueId();
        // The third GroupMemberEntry argument sets the moderator flag, as the two flags read back
        // show.
        assertEquals(Map.of("admin@example.com", true, "jane@example.com", false), moderatorFlags(created));
        assertTrue(created.getCategory().getTerm().endsWith("#group"));
        assertTrue(created.getLinks().get(0).getHref().endsWith("/group/" + zgid));
        // Serialising a group into a fresh DOM must add exactly one Atom category element.
        Document sent = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        group("team").appendNode(sent, null);
        assertEquals(1, sent.getElementsByTagNameNS(APIConstants.ATOM_NAMESPACE, "category").getLength());

        GroupEntry promoted = admin.updateGroup(zgid, group("team", new GroupMemberEntry("admin@example.com", false, true),
                new GroupMemberEntry("jane@example.com", false, true)));
        assertEquals(Map.of("admin@example.com", true, "jane@example.com", true), moderatorFlags(promoted));
        // The group is addressed by its old name here while its name changes. The member list sent
        // replaces the old one, so only jane remains.
        GroupEntry demoted = admin.updateGroup("team", group("team-renamed", new GroupMemberEntry("jane@example.com", false, false)));
        assertEquals(Map.of("jane@example.com", false), moderatorFlags(demoted));
        assertEquals("team-renamed", admin.getGroup(zgid).getProperties().getGroupName());

        // Deleting by the new name removes the group, so a later fetch by id fails with API102.
        assertTrue(admin.deleteGroup("team-renamed"));
        assertEquals("API102", assertThrows(APIException.class, () -> admin.getGroup(zgid)).getErrorCode());
    }

    @Test
    void listsGroupsAndRejectsDuplicates() throws Exception {
        GroupFeed feed = admin.fetchGroups(10, 0);
        assertTrue(feed.getGroupEntries().stream().anyMatch(g -> "staff".equals(g.getProperties().getGroupName())));
        assertEquals("staff", admin.getGroup("301").getProperties().getGroupName());
        // A duplicate name gives G103, a member with no user gives G102, and markup in the name
        // gives API109.
        assertEquals("G103", assertThrows(APIException.class, () -> admin.addGroup(group("staff"))).getErrorCode());
        assertEquals("G102", assertThrows(APIException.class, () -> admin.addGroup(group("ghosts",
                new GroupMemberEntry("jane@example.com", false, false), new GroupMemberEntry("ghost@example.com", false, false)))).getErrorCode());
        assertEquals("API109", assertThrows(APIException.class, () -> admin.addGroup(group("<b>x</b>"))).getErrorCode());
    }

    @Test
    void anUpdateWithTheMembersAsReadKeepsTheOwner() throws Exception {
        // Sending back a group exactly as read must not drop the owner flag of the admin member.
        admin.updateGroup("301", admin.getGroup("301"));
        assertTrue(admin.getGroup("301").getAllMembers().stream()
                .anyMatch(m -> "admin@example.com".equals(m.getEmailAddress()) && m.isOwner()));
    }

    @Test
    void managesGroupMembers() throws Exception {
        String zgid = admin.addGroup(group("crew", new GroupMemberEntry("admin@example.com", false, true)))
                .getProperties().getUniqueId();
        // max must exist as a user before being added, since unknown emails fail with GM101.
        admin.addUser(new UserEntry("max", 0, true, "max@example.com", "Max", "Max", "us", "UTC", "en", "Max#12345", true));
        GroupMemberEntry added = admin.addGroupMember(zgid, new GroupMemberEntry("max@example.com", false, false));
        assertFalse(added.isModerator());
        // A member's self link nests under its group: /group/{id}/groupmember/{email}.
        assertTrue(added.getLinks().get(0).getHref().endsWith("/group/" + zgid + "/groupmember/max@example.com"));
        assertEquals("GM101", assertThrows(APIException.class,
                () -> admin.addGroupMember(zgid, new GroupMemberEntry("nobody@example.com", false, false))).getErrorCode());

        assertTrue(admin.updateGroupMember(zgid, new GroupMemberEntry("max@example.com", false, true)).isModerator());
        assertTrue(admin.getGroupMember(zgid, "max@example.com").isModerator());
        // Offset comes before count here, the reverse of fetchGroups(10, 0) above.
        GroupMemberFeed members = admin.fetchGroupMembers(zgid, 0, 10);
        // The group holds two members: the admin who created it and max.
        assertEquals(2, members.getGroupMembers().size());
        assertEquals(2, members.getTotalResults());

        assertTrue(admin.deleteGroupMember(zgid, "max@example.com"));
        assertEquals("API102", assertThrows(APIException.class, () -> admin.getGroupMember(zgid, "max@example.com")).getErrorCode());
    }
}
