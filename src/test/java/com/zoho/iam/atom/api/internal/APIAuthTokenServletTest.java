/*
 * Exercises the token endpoint by posting form data and reading the reply as key=value properties,
 * or as JSON when the X-Accept header asks for it. The tests cover issuing a token for a login and
 * password, errors for bad credentials, swapping a token for a new one, and refusal of an expired
 * token.
 */
package com.zoho.iam.atom.api.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.action.ZBAction;

import java.io.StringReader;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class APIAuthTokenServletTest {
    private static final Map<String, String> FORM = Map.of("Content-Type", "application/x-www-form-urlencoded");

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /**
     * The second element of TestServer.http's result is the body. Properties.load reads its
     * KEY=value lines.
     */
    private static Properties post(String body, Map<String, String> headers) throws Exception {
        Properties p = new Properties();
        p.load(new StringReader(TestServer.http("POST", "/getauthtoken/fetchtoken", body, headers)[1]));
        return p;
    }

    @Test
    void issuesTokenForLoginAndPassword() throws Exception {
        // %23 is the form encoding of '#', so the password sent is Secret#123.
        Properties p = post("login=admin&password=Secret%23123", FORM);
        assertEquals(32, p.getProperty("AUTHTOKEN").length());
        // With no validity parameter the token does not expire, shown as -1.
        assertEquals("-1", p.getProperty("VALID_UPTO"));
        assertEquals("admin", p.getProperty("LOGIN"));
    }

    @Test
    void wrongPasswordAndUnknownUserBothGiveU110() throws Exception {
        // A wrong password and an unknown login give the same code.
        assertEquals("U110", post("login=admin&password=wrong", FORM).getProperty("ERROR"));
        assertEquals("U110", post("login=nobody&password=wrong", FORM).getProperty("ERROR"));
    }

    @Test
    void exchangesTokenAndAnswersJson() throws Exception {
        String token = post("login=jane@example.com&password=Jane%234567&validity=60", FORM).getProperty("AUTHTOKEN");
        // Posting an existing token returns a different 32-character token. That token is reported
        // as non-expiring even though the first token was issued with validity 60.
        String[] reply = TestServer.http("POST", "/getauthtoken/fetchtoken", "authtoken=" + token,
                Map.of("Content-Type", "application/x-www-form-urlencoded", "X-Accept", "json"));
        JSONObject json = new JSONObject(reply[1]);
        assertTrue(json.getString("authtoken").length() == 32 && !json.getString("authtoken").equals(token));
        assertEquals(-1L, json.getLong("valid_upto"));
        assertEquals("API100", post("authtoken=unknown", FORM).getProperty("ERROR"));
    }

    @Test
    void expiredTokenIsRefused() throws Exception {
        // validity=1 gives a VALID_UPTO in epoch milliseconds just ahead of now. Sleeping 1100 ms
        // moves past it, so the next API call must fail with API106.
        Properties p = post("login=admin&password=Secret%23123&validity=1", FORM);
        assertTrue(Long.parseLong(p.getProperty("VALID_UPTO")) > System.currentTimeMillis());
        Thread.sleep(1100);
        ZBAction expired = new ZBAction(p.getProperty("AUTHTOKEN"), TestServer.DOMAIN);
        assertEquals("API106", assertThrows(APIException.class, () -> expired.getUser("101")).getErrorCode());
    }
}
