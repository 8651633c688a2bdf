/*
 * Reads and updates the seeded organisation, id 100, through ZBAction. It also checks that the
 * internal API rejects an unknown resource type with API107.
 */
package com.zoho.iam.atom.api.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.AtomURI;
import com.zoho.iam.atom.action.ZBAction;
import com.zoho.iam.atom.api.vo.user.OrgEntry;

import org.junit.jupiter.api.Test;

class OrgProvisioningAPITest {

    @Test
    void getsAndUpdatesTheOrg() throws Exception {
        ZBAction admin = TestServer.admin();
        OrgEntry org = admin.getOrg();
        assertEquals("100", org.getZOID());
        assertEquals("admin@example.com", org.getContactPersonEmailAddress());
        // The first OrgEntry argument is null here; the test reads back the display name and the
        // contact email.
        OrgEntry updated = admin.updateOrg(new OrgEntry(null, "Example Org", "Example", "example-org", "jane@example.com"));
        assertEquals("Example", updated.getDisplayName());
        assertEquals("jane@example.com", admin.getOrg().getContactPersonEmailAddress());
        // Restores the seeded values, so other tests still see admin as the contact person.
        admin.updateOrg(new OrgEntry(null, "Example Org", "Example Org", "exampleorg", "admin@example.com"));
    }

    @Test
    void unknownTypeIsUnsupported() throws Exception {
        // Starts the server directly, because this test calls AtomAPIAccessUtil without going
        // through admin().
        TestServer.start();
        AtomURI uri = new AtomURI("/accounts/feeds/v1/example.com/unknown/1");
        APIException ex = assertThrows(APIException.class, () -> AtomAPIAccessUtil.getInstance().getAPI().get(100L, uri));
        assertEquals("API107", ex.getErrorCode());
    }
}
