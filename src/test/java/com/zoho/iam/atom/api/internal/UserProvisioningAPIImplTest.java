/*
 * Tests user provisioning through ZBAction against the shared test server. The cases cover
 * creating a user without a login name, updating names and email lists, how confirmation depends
 * on the email domain, offset paging with next and previous links, and the error codes for missing
 * auth, wrong domain, bad or foreign emails and non-admin callers. Users are created per test
 * under distinct logins and emails, so the tests do not clash on the shared server.
 */
package com.zoho.iam.atom.api.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.action.ZBAction;
import com.zoho.iam.atom.api.elements.Link;
import com.zoho.iam.atom.api.vo.user.UserEmailEntry;
import com.zoho.iam.atom.api.vo.user.UserEntry;
import com.zoho.iam.atom.api.vo.user.UserFeed;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserProvisioningAPIImplTest {
    private static ZBAction admin;

    @BeforeAll
    static void start() throws Exception {
        admin = TestServer.admin();
    }

    /**
     * Locale and time zone are fixed, so each test varies only the login, email and full name.
     */
    private static UserEntry newUser(String login, String email, String fullName) {
        return new UserEntry(login, 0, true, email, fullName, fullName, "de", "Europe/Berlin", "de", "Pass#9876", true);
    }

    /**
     * Returns the first link with the given rel, or null when there is none.
     */
    private static String href(Iterable<Link> links, String rel) {
        for (Link l : links) {
            if (rel.equals(l.getRel())) {
                return l.getHref();
            }
        }
        return null;
    }

    @Test
    void createsGetsUpdatesAndDeletesAUserWithoutLoginName() throws Exception {
        // A null login is accepted; the non-ASCII full name must round-trip unchanged.
        UserEntry created = admin.addUser(newUser(null, "otto@example.com", "Jürgen Groß"));
        String zuid = created.getProperties().getUniqueId();
        assertEquals("Jürgen Groß", created.getProperties().getFullName());
        assertTrue(href(created.getLinks(), "self").endsWith("/user/" + zuid));
        assertTrue(created.getUpdated().getTime() != null);
        // The new user can fetch a token by primary email and password, and then read its own
        // record.
        assertTrue(new ZBAction(ZBAction.getAuthToken("otto@example.com", "Pass#9876"), TestServer.DOMAIN).getUser(zuid) != null);

        UserEntry update = admin.getUser(zuid);
        update.addUserEmail(new UserEmailEntry("otto.second@example.com", false, false));
        update.getProperties().setDisplayName("Otto");
        UserEntry updated = admin.updateUser(zuid, update);
        assertEquals("Otto", updated.getProperties().getDisplayName());
        UserEmailEntry second = updated.getUserEmail("otto.second@example.com");
        // An address added in the org's own domain comes back confirmed but not primary.
        assertTrue(second.isConfirmed());
        assertFalse(second.isPrimary());
        assertEquals("otto@example.com", updated.getPrimaryEmail());

        assertTrue(admin.deleteUser(zuid));
        assertEquals("API102", assertThrows(APIException.class, () -> admin.getUser(zuid)).getErrorCode());
    }

    @Test
    void newEmailsOfAnUnknownOrUnverifiedDomainAreAddedUnconfirmed() throws Exception {
        String zuid = admin.addUser(newUser("mover", "mover@example.com", "Mover")).getProperties().getUniqueId();
        UserEntry update = admin.getUser("mover");
        // Clearing the list first makes the update carry only the two new addresses. The one
        // marked primary replaces the old primary, but addresses outside the verified domain stay
        // unconfirmed.
        update.setUserEmails(null);
        update.addUserEmail(new UserEmailEntry("mover@elsewhere.test", false, true));
        update.addUserEmail(new UserEmailEntry("mover@pending.example", false, false));
        UserEntry updated = admin.updateUser(zuid, update);
        assertEquals("mover@elsewhere.test", updated.getPrimaryEmail());
        assertFalse(updated.getUserEmail("mover@elsewhere.test").isConfirmed());
        assertFalse(updated.getUserEmail("mover@pending.example").isConfirmed());
    }

    @Test
    void anUpdateWithoutEmailsKeepsThePrimaryEmail() throws Exception {
        String zuid = admin.addUser(newUser("keeper", "keeper@example.com", "Keeper")).getProperties().getUniqueId();
        UserEntry update = admin.getUser(zuid);
        // A null email list leaves the stored emails untouched. Sending the same entry a second
        // time must also succeed.
        update.setUserEmails(null);
        update.getProperties().setFullName("Keeper Renamed");
        UserEntry updated = admin.updateUser(zuid, update);
        assertEquals("Keeper Renamed", updated.getProperties().getFullName());
        assertEquals("keeper@example.com", updated.getPrimaryEmail());
        update.getProperties().setFullName("Keeper Again");
        assertEquals("Keeper Again", admin.updateUser(zuid, update).getProperties().getFullName());
    }

    @Test
    void feedPagesByOffsetWithItsOwnLinks() throws Exception {
        UserFeed first = admin.fetchUsers(1, 0);
        assertEquals(1, first.getUserEntries().size());
        assertEquals(1, first.getLinks().size());
        // With one entry per page, the next link holds start=1 and total=1, and the second page
        // links back to start=0.
        assertTrue(href(first.getLinks(), "next").endsWith("/user?start=1&total=1"));
        UserFeed second = admin.fetchUsers(1, 1);
        assertTrue(href(second.getLinks(), "previous").endsWith("/user?start=0&total=1"));
        assertFalse(first.getUserEntries().get(0).getProperties().getUniqueId()
                .equals(second.getUserEntries().get(0).getProperties().getUniqueId()));
        UserFeed all = admin.fetchUsers(100, 0);
        // When a single page holds every user, the feed carries no paging links.
        assertTrue(all.getLinks() == null || all.getLinks().isEmpty());
    }

    @Test
    void answersTheApiErrors() throws Exception {
        // A call without any auth header answers 500 with API104 in the error body.
        String[] noHeader = TestServer.http("GET", "/accounts/feeds/v1/example.com/user/101", null, Map.of());
        assertEquals("500", noHeader[0]);
        assertTrue(noHeader[1].contains("code=\"API104\""));
        // A valid token used against another domain gives API101.
        ZBAction otherDomain = new ZBAction(admin.getAuthToken(), "other.example");
        assertEquals("API101", assertThrows(APIException.class, () -> otherDomain.getUser("101")).getErrorCode());
        // A malformed address gives U104, and an address outside the org's domain gives O104.
        APIException badEmail = assertThrows(APIException.class, () -> admin.addUser(newUser("bad", "bad@@example.com", "Bad")));
        assertEquals("U104", badEmail.getErrorCode());
        assertEquals("O104", assertThrows(APIException.class,
                () -> admin.addUser(newUser("outsider", "outsider@other.example", "Out"))).getErrorCode());
        // jane is not an admin, so her delete call is refused with API100.
        ZBAction member = new ZBAction(TestServer.DOMAIN, "jane", "Jane#4567");
        assertEquals("API100", assertThrows(APIException.class, () -> member.deleteUser("101")).getErrorCode());
    }
}
