/*
 * Starts the application's web.xml once in embedded Jetty on a free loopback port and points
 * ZBAction at it. Tests get a client signed in as the seeded admin from admin(), or send raw
 * requests with http(). url stays null until the first start, and http() builds its request URL
 * from it.
 */
package com.zoho.iam.atom.api.internal;

import com.zoho.iam.atom.action.ZBAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** The real web.xml in embedded Jetty on a free loopback port, started once per test run. */
public final class TestServer {
    public static final String DOMAIN = "example.com";
    public static final String ADMIN = "admin";
    public static final String ADMIN_PASSWORD = "Secret#123";
    private static String url;
    /** The web app's context, shared by the REST framework's tests. */
    public static WebAppContext context;

    private TestServer() {
    }

    /**
     * Synchronized so that concurrent first calls start only one server. Port 0 lets the system
     * choose the port, which is read back after start. iam.path is set before startup and iam.url
     * only once the port is known.
     */
    public static synchronized String start() throws Exception {
        if (url == null) {
            System.setProperty("iam.path", "conf");
            Server server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("127.0.0.1");
            connector.setPort(0);
            server.addConnector(connector);
            context = new WebAppContext("src/main/webapp", "/");
            context.setDescriptor("src/main/webapp/WEB-INF/web.xml");
            context.setParentLoaderPriority(true);
            server.setHandler(context);
            server.start();
            url = "http://127.0.0.1:" + connector.getLocalPort();
            System.setProperty("iam.url", url);
        }
        // Runs on every call, not only the first, so any test that pointed ZBAction elsewhere is
        // reset to this server.
        ZBAction.setServerURL(url);
        return url;
    }

    /** A client of the seeded org, signed in as its admin. */
    public static ZBAction admin() throws Exception {
        start();
        return new ZBAction(DOMAIN, ADMIN, ADMIN_PASSWORD);
    }

    /** Sends a request and returns {status, body}. */
    public static String[] http(String method, String path, String body, Map<String, String> headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        c.setRequestMethod(method);
        headers.forEach(c::setRequestProperty);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        // For status 400 and above the body comes from the error stream, which may be null, hence
        // the check below.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
        }
        // Besides status and body, a third element holds the response content type.
        return new String[] {String.valueOf(status), out.toString(StandardCharsets.UTF_8), c.getContentType()};
    }
}
