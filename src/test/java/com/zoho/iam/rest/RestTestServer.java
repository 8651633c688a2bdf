package com.zoho.iam.rest;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import com.zoho.iam.atom.api.internal.TestServer;

import org.eclipse.jetty.servlet.ServletMapping;
import org.json.JSONObject;

/**
 * Starts the web app once per JVM (TestServer: the real web.xml on a free loopback port). The tests' own
 * YAML (base URI "test") is loaded first, as ICRESTUri copies the base URIs when it is first used,
 * and the servlet of web.xml is mapped to /test/* too.
 */
final class RestTestServer {

	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private static String base;

	static synchronized String start() throws Exception {
		if (base == null) {
			ICRESTConfiguration.initRESTConfig(new File("src/test/resources/icrest-test.yml").getAbsolutePath());
			String url = TestServer.start();
			ServletMapping mapping = new ServletMapping();
			mapping.setServletName("icrest");
			mapping.setPathSpec("/test/*");
			TestServer.context.getServletHandler().addServletMapping(mapping);
			base = url;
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
