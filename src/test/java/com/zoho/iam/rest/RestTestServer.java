package com.zoho.iam.rest;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletMapping;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;

/**
 * Starts the web app once per JVM from the real web.xml on a free loopback port. The tests' own
 * YAML (base URI "test") is loaded first, as ICRESTUri copies the base URIs when it is first used,
 * and the servlet of web.xml is mapped to /test/* too.
 */
final class RestTestServer {

	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private static String base;

	static synchronized String start() throws Exception {
		if (base == null) {
			ICRESTConfiguration.initRESTConfig(new File("src/test/resources/007_rest/icrest-test.yml").getAbsolutePath());
			Server server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			connector.setPort(0);
			server.addConnector(connector);
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			ServletMapping mapping = new ServletMapping();
			mapping.setServletName("icrest");
			mapping.setPathSpec("/test/*");
			context.getServletHandler().addServletMapping(mapping);
			base = "http://127.0.0.1:" + connector.getLocalPort();
		}
		return base;
	}

	static HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(start() + path))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		if (headers.length > 0) {
			b.headers(headers);
		}
		return CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	static JSONObject json(String method, String path, String body, String... headers) throws Exception {
		return new JSONObject(send(method, path, body, headers).body());
	}
}
