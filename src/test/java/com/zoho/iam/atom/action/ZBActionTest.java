/*
 * Checks that ZBAction reads seeded users from the test server, and how it turns failed calls into
 * APIException codes. The failure cases point ZBAction at a small local HttpServer whose reply
 * comes from two static fields. errorCode sets those fields and then makes one getUser call.
 */
package com.zoho.iam.atom.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.api.internal.TestServer;
import com.zoho.iam.atom.api.vo.user.UserEntry;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ZBActionTest {
    /**
     * Read by the stub handler on each request, so they must be set before the call that triggers
     * it.
     */
    private static int status;
    private static String body;

    @Test
    void getsSeededUserByIdAndLogin() throws Exception {
        ZBAction action = TestServer.admin();
        UserEntry byId = action.getUser("102");
        assertEquals("jane@example.com", byId.getPrimaryEmail());
        assertEquals("Jane Doe", byId.getProperties().getFullName());
        assertEquals("102", action.getUser("jane").getProperties().getUniqueId());
    }

    private static String errorCode(int status, String body) {
        ZBActionTest.status = status;
        ZBActionTest.body = body;
        return assertThrows(APIException.class, () -> new ZBAction("token", "example.com").getUser("102")).getErrorCode();
    }

    @Test
    void failedCallsThrowAPIException() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is how the empty-body
            // case is sent.
            x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            x.getResponseBody().write(bytes);
            x.close();
        });
        server.start();
        String old = ZBAction.getServerURL();
        ZBAction.setServerURL("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // An empty body, a non-XML body and an error element without a code all give API102.
            // Only a body that carries an error code passes that code through.
            assertEquals("API102", errorCode(500, ""));
            assertEquals("API102", errorCode(200, "not xml"));
            assertEquals("API102", errorCode(500, "<ZohoAPIError/>"));
            assertEquals("U101", errorCode(500, "<ZohoAPIError>\n  <error code=\"U101\" message=\"User not found\"/>\n</ZohoAPIError>"));
            server.stop(0);
            // With the stub stopped the connection fails, and that failure also maps to API102.
            assertEquals("API102", errorCode(200, "<entry/>")); // nothing listens any more
        } finally {
            server.stop(0);
            ZBAction.setServerURL(old);
        }
    }
}
