/*
 * Tests remote IP lookups, address checks, country-to-CDN mapping and IPInfo building against an
 * HTTP server from IPInfoServer on an ephemeral loopback port. Tests run in @Order sequence: the
 * first sees no provider, the second installs LocalProvider, and every later remote lookup goes
 * through it. LocalProvider records each URL it opens, rewrites https to http for the local
 * server, and keeps fetched bodies in an in-memory map, so tests can count requests and see cache
 * hits. The primary domain comes from the mutable field primary, which tests redirect and restore
 * in finally.
 */
package com.zoho.iam.internal.utils.ip;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.zoho.iam.internal.utils.ip.ipinfo.IPInfo;
import com.zoho.iam.internal.utils.ip.ipinfo.IPInfoProvider;
import com.zoho.iam.stubs.ipinfo.IPInfoServer;
import com.zoho.iam.utils.ZAUtilsException;
import com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Runs against the IP-info stand-in on a loopback port; the provider is set once, after the first test. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IPLookupTest {

    static HttpServer server;
    /**
     * Every URL the provider opens, in order; tests clear it to count requests.
     */
    static final List<String> urls = new ArrayList<>();
    /**
     * Bodies stored by the lookup under the keys it passes; the map is never cleared, so later
     * tests can hit entries made earlier.
     */
    static final Map<String, String> cache = new HashMap<>();
    /**
     * Read on each call, so changing it redirects the next lookup.
     */
    static String primary;

    static class LocalProvider extends IPInfoProvider {
        public String getIpLocationDomain() { return primary; }
        /**
         * The fallback always points at the working server.
         */
        public String getFallbackIPLocationDomain() { return "127.0.0.1:" + server.getAddress().getPort(); }
        public String getServiceName() { return "accounts test"; }
        public HttpURLConnection obtainConnectionObject(String url) {
            urls.add(url);
            try {
                // The URL arrives with https, but the local server speaks plain http.
                return (HttpURLConnection) new URL(url.replace("https://", "http://")).openConnection();
            } catch (IOException e) {
                // An IOException yields no connection object.
                return null;
            }
        }
        public String getIPInfoFromCache(String key) { return cache.get(key); }
        public boolean upsertIPInfoToCache(String key, String body) { cache.put(key, body); return true; }
    }

    @BeforeAll
    static void start() throws IOException {
        server = IPInfoServer.start(0);
        primary = "127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    @Order(1)
    void noProviderIsGL012() {
        // Before init, both the remote builder and the CDN lookup by address fail with GL012.
        assertEquals(ZAUErrorCode.GL012, assertThrows(ZAUtilsException.class, () -> IPInfo.newRemoteBuilder()).getErrorType());
        assertEquals(ZAUErrorCode.GL012, assertThrows(ZAUtilsException.class,
                () -> DCUtil.getInstance().getCDNDomainFromIPAddr("203.0.113.7")).getErrorType());
    }

    @Test
    @Order(2)
    void remoteLookupIsCachedUnderItsParameters() throws ZAUtilsException {
        IPInfo.RemoteBuilder.init(new LocalProvider());
        IPInfo info = IPInfo.newRemoteBuilder().getIPInfo("203.0.113.7");
        assertEquals("IN", info.getCountryCode());
        assertEquals(13.0827, info.getLatitude());
        assertEquals(3, info.getDBVersion());
        assertEquals("203.0.113.7", info.getIPAddress());
        // The URL puts the address first, with the service name form-encoded so the space becomes
        // +.
        assertTrue(urls.get(0).startsWith("https://" + primary + "/getipinfo?ip=203.0.113.7&service_name=accounts+test&includeip=1&type=json"));

        Map<String, String> params = new HashMap<>();
        params.put("phonenumber", "+1 555");
        params.put("unknown", "dropped");
        urls.clear();
        assertEquals("Chennai", IPInfo.newRemoteBuilder().getIPInfo("203.0.113.7", params, 1000).getCity());
        // The extra parameter is form-encoded at the end: + becomes %2B and the space becomes +.
        assertTrue(urls.get(0).endsWith("&phonenumber=%2B1+555"), urls.get(0));
        // Same address, parameters and timeout as the call above.
        assertEquals("Chennai", IPInfo.newRemoteBuilder().getIPInfo("203.0.113.7", params, 1000).getCity());
        assertEquals(1, urls.size(), "the second lookup is answered from the cache");
    }

    @Test
    @Order(3)
    void fallbackDomainIsTriedWhenThePrimaryFails() throws ZAUtilsException {
        // A path the server does not serve, so the primary answers 404 and the fallback is tried.
        primary = "127.0.0.1:" + server.getAddress().getPort() + "/missing";
        try {
            urls.clear();
            assertEquals("DE", IPInfo.newRemoteBuilder().getIPInfo("2001:db8::5").getCountryCode());
            // One URL for the primary and one for the fallback.
            assertEquals(2, urls.size());
            // When both fail, the error is HTTP004 with the status code as its info.
            ZAUtilsException e = assertThrows(ZAUtilsException.class, () -> IPInfo.newRemoteBuilder().getIPInfo("192.0.2.1"));
            assertEquals(ZAUErrorCode.HTTP004, e.getErrorType());
            assertEquals("404", e.getInfo());
            // The same failure comes back as null from the non-throwing variant.
            assertNull(IPInfo.newRemoteBuilder().getIPInfoWithoutException("192.0.2.1"));
        } finally {
            primary = "127.0.0.1:" + server.getAddress().getPort();
        }
    }

    @Test
    @Order(3)
    void fallbackDomainIsTriedWhenThePrimaryNeverAnswers() throws Exception {
        // The socket is bound but never accepted from, so a connection can open but no reply ever
        // comes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            primary = "127.0.0.1:" + silent.getLocalPort();
            // 500 ms is the lookup timeout; the 5-second bound fails the test if the lookup waits
            // on the primary without limit.
            IPInfo info = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> IPInfo.newRemoteBuilder().getIPInfo("2001:db8::7", null, 500));
            assertEquals("Berlin", info.getCity());
        } finally {
            primary = "127.0.0.1:" + server.getAddress().getPort();
        }
    }

    @Test
    @Order(4)
    void invalidAndPrivateAddresses() throws ZAUtilsException {
        urls.clear();
        // A malformed address is IP001.
        assertEquals(ZAUErrorCode.IP001, assertThrows(ZAUtilsException.class, () -> IPInfo.newRemoteBuilder().getIPInfo("1::2::3")).getErrorType());
        // Private and loopback addresses give null, and no URL is opened for either of them.
        assertNull(IPInfo.newRemoteBuilder().getIPInfo("10.1.2.3"));
        assertNull(IPInfo.newRemoteBuilder().getIPInfo("::1"));
        assertTrue(urls.isEmpty());
        assertTrue(IPUtils.isValidIP("2001:db8::1"));
        assertFalse(IPUtils.isValidIP(""));
        assertTrue(IPUtils.isPrivateIP("192.168.1.1"));
        assertTrue(IPUtils.isPrivateIP("169.254.0.1"));
        assertFalse(IPUtils.isPrivateIP("203.0.113.7"));
        // A malformed address is not reported as private.
        assertFalse(IPUtils.isPrivateIP("1::2::3"));
    }

    @Test
    @Order(5)
    void cdnDomainFromCountryAndAddress() throws ZAUtilsException {
        DCUtil.init(Map.of("IN", "static-in.cdn.example", "cn", "static-cn.cdn.example"), "static.cdn.example");
        // This second init, with an empty map and no default, does not replace the first, as the
        // lookups below show.
        DCUtil.init(new HashMap<>(), null);
        DCUtil dc = DCUtil.getInstance();
        // Country codes match in any case: in finds IN and CN finds cn.
        assertEquals("static-in.cdn.example", dc.getCDNDomainFromCountryCode("in"));
        assertEquals("static-cn.cdn.example", dc.getCDNDomainFromCountryCode("CN"));
        // A country with no entry gets the default domain.
        assertEquals("static.cdn.example", dc.getCDNDomainFromCountryCode("US"));
        // These addresses are resolved to a country through the remote lookup, then mapped to a
        // domain.
        assertEquals("static-in.cdn.example", dc.getCDNDomainFromIPAddr("203.0.113.9"));
        assertEquals("static-cn.cdn.example", dc.getCDNDomainFromIPAddr("198.51.100.1"));
        // A private address has no country and fails with GL004; an empty country code gives
        // GL005.
        assertEquals(ZAUErrorCode.GL004, assertThrows(ZAUtilsException.class, () -> dc.getCDNDomainFromIPAddr("10.0.0.1")).getErrorType());
        assertEquals(ZAUErrorCode.GL005, assertThrows(ZAUtilsException.class, () -> dc.getCDNDomainFromCountryCode("")).getErrorType());
    }

    @Test
    void buildParseAndJson() throws ZAUtilsException {
        IPInfo info = IPInfo.newBuilder().city("Chennai").countryCode("IN").latitude(13.08).dbVersion(3).isCookieBannerCountry(true).build();
        JSONObject json = info.toJSONObject();
        // The JSON form uses upper-case keys such as LATITUDE.
        assertEquals(13.08, json.getDouble("LATITUDE"));
        IPInfo copy = IPInfo.newBuilder().parse(json).build();
        // Parsing the JSON form and writing it out again gives the same text.
        assertEquals(json.toString(), copy.toJSONObject().toString());
        assertEquals(Boolean.TRUE, copy.isCookieBannerCountry());
        // parse also accepts a lower-case city key and ignores the unknown key other.
        assertEquals("Chennai", IPInfo.newBuilder().parse("{\"city\":\"Chennai\",\"other\":1}").build().getCity());
        // A non-numeric DBVERSION and text that is not JSON both give GL004, while an empty object
        // gives GL005.
        assertEquals(ZAUErrorCode.GL004, assertThrows(ZAUtilsException.class, () -> IPInfo.newBuilder().parse("{\"DBVERSION\":\"v2\"}")).getErrorType());
        assertEquals(ZAUErrorCode.GL004, assertThrows(ZAUtilsException.class, () -> IPInfo.newBuilder().parse("not json")).getErrorType());
        assertEquals(ZAUErrorCode.GL005, assertThrows(ZAUtilsException.class, () -> IPInfo.newBuilder().parse(new JSONObject())).getErrorType());
    }
}
