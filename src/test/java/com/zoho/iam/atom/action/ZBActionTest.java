package com.zoho.iam.atom.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zoho.iam.atom.api.internal.TestServer;
import com.zoho.iam.atom.api.vo.user.UserEntry;

import org.junit.jupiter.api.Test;

class ZBActionTest {

    @Test
    void getsSeededUserByIdAndLogin() throws Exception {
        ZBAction action = TestServer.admin();
        UserEntry byId = action.getUser("102");
        assertEquals("jane@example.com", byId.getPrimaryEmail());
        assertEquals("Jane Doe", byId.getProperties().getFullName());
        assertEquals("102", action.getUser("jane").getProperties().getUniqueId());
    }
}
