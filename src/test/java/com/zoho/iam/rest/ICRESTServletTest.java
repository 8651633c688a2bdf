/*
 * Runs end-to-end HTTP tests against the web app that RestTestServer starts once per JVM. Requests
 * go to "/api/v1", served by the example handler, or to "/test/v1", served by the testapi
 * handlers, and the assertions read the JSON body, headers and cookies. Users created by one test
 * stay in the store for later tests, so the tests filter on names they create themselves or
 * compare relative results. The last tests call the same API in-process through ICRESTUri and load
 * separate framework contexts from temporary YAML files.
 */
package com.zoho.iam.rest;

import static com.zoho.iam.rest.RestTestServer.json;
import static com.zoho.iam.rest.RestTestServer.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.iam.rest.example.ExampleUriHandler;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ICRESTServletTest {

	private static final String CONTENT_TYPE = "Content-Type";

	private static String create(String name) throws Exception {
		// Sends an explicit JSON content type and returns the generated user_id that later calls
		// address.
		JSONObject created = json("POST", "/test/v1/users", "{\"users\":{\"name\":\"" + name + "\",\"email\":\"" + name + "@example.com\"}}", CONTENT_TYPE, "application/json");
		return created.getJSONObject("users").getString("user_id");
	}

	@Test
	void exampleServesCreatedUser() throws Exception {
		// The example API needs no Content-Type header, and the status code is repeated inside the
		// body.
		JSONObject created = json("POST", "/api/v1/users", "{\"users\":{\"name\":\"Ann\",\"email\":\"ann@example.com\"}}");
		assertEquals(201, created.getInt("status_code"));
		String id = created.getJSONObject("users").getString("user_id");
		JSONObject got = json("GET", "/api/v1/users/" + id, null);
		assertEquals(200, got.getInt("status_code"));
		assertEquals("Ann", got.getJSONObject("users").getString("name"));
		// An unknown id answers 404 in the body instead of raising an error.
		assertEquals(404, json("GET", "/api/v1/users/999", null).getInt("status_code"));
	}

	@Test
	void listPagesFiltersSortsSearchesAndCounts() throws Exception {
		for (int i = 0; i < 3; i++) {
			create("Pager");
		}
		// Three "Pager" users with per_page=2 split into page 1 with 2 users and has_more true,
		// then page 2 with 1 user and has_more false.
		JSONObject first = json("GET", "/test/v1/users?filter_name=Pager&page=1&per_page=2", null);
		assertEquals(2, first.getJSONArray("users").length());
		assertTrue(first.getBoolean("has_more"));
		JSONObject second = json("GET", "/test/v1/users?filter_name=Pager&page=2&per_page=2", null);
		assertEquals(1, second.getJSONArray("users").length());
		assertFalse(second.getBoolean("has_more"));
		// A page without per_page must still succeed.
		assertEquals(200, json("GET", "/test/v1/users?page=1", null).getInt("status_code"));

		create("Zed");
		// "-name" sorts descending; "Zed" is the highest name any test creates, so it comes first.
		JSONArray sorted = json("GET", "/test/v1/users?sort=-name", null).getJSONArray("users");
		assertEquals("Zed", sorted.getJSONObject(0).getString("name"));
		// q= goes to UsersResource.search, a case-sensitive substring match on name.
		JSONArray found = json("GET", "/test/v1/users?q=Ze", null).getJSONArray("users");
		assertEquals("Zed", found.getJSONObject(0).getString("name"));
		// Asking only for total_count returns a number equal to the length of the full unfiltered
		// listing.
		assertEquals(sorted.length(), json("GET", "/test/v1/users?fields=total_count", null).getLong("total_count"));
	}

	@Test
	void multiIdGetPutDelete() throws Exception {
		// Comma-joined ids send GET, PUT and DELETE to the handler's multi-id methods.
		String ids = create("M1") + "," + create("M2");
		assertEquals(2, json("GET", "/test/v1/users/" + ids, null).getJSONArray("users").length());
		JSONArray updated = json("PUT", "/test/v1/users/" + ids, "{\"users\":{\"email\":\"m@example.com\"}}").getJSONArray("users");
		assertEquals("m@example.com", updated.getJSONObject(1).getString("email"));
		assertEquals(204, json("DELETE", "/test/v1/users/" + ids, null).getInt("status_code"));
		// After the delete, fetchMulti finds none of the ids, and the empty result answers 404.
		assertEquals(404, json("GET", "/test/v1/users/" + ids, null).getInt("status_code"));
	}

	@Test
	void subResourceAndMultiParent() throws Exception {
		// The parent id from the path reaches the handler; user 1 need not exist, because
		// EmailsResource never checks it.
		JSONObject one = json("GET", "/test/v1/users/1/emails/e1", null).getJSONObject("emails");
		assertEquals("1", one.getString("user"));
		// Two parent ids call fetchMulti with the user ids, so the second answer belongs to user 3
		// and keeps the same email id.
		JSONArray multi = json("GET", "/test/v1/users/1,3/emails/e1", null).getJSONArray("emails");
		assertEquals("3", multi.getJSONObject(1).getString("user"));
		assertEquals("e1", multi.getJSONObject(1).getString("email_id"));
		// EmailsResource.deleteMulti is true only for exactly two parents, which yields 204 here.
		assertEquals(204, json("DELETE", "/test/v1/users/1,3/emails/e1", null).getInt("status_code"));
	}

	@Test
	void createSetsLocationCookieAndHeader() throws Exception {
		// The POST sends no Content-Type header, yet the body is still read as JSON.
		HttpResponse<String> r = send("POST", "/test/v1/users", "{\"users\":{\"name\":\"Cy\"}}");
		String id = new JSONObject(r.body()).getJSONObject("users").getString("user_id");
		// Location is the server base plus the resource path and the new id.
		assertEquals(RestTestServer.start() + "/test/v1/users/" + id, r.headers().firstValue("Location").get());
		assertEquals(id, r.headers().firstValue("X-Created").get());
		String cookie = r.headers().firstValue("Set-Cookie").get();
		// The cookie comes from UsersResource.create, and one of its boolean flags must make it
		// HttpOnly.
		assertTrue(cookie.startsWith("last_user=" + id) && cookie.contains("HttpOnly"), cookie);
	}

	@Test
	void bulkCreateWithPostAndGet() throws Exception {
		// The "users_all" array routes to createAll, which returns only ids; with X-Post-And-Get
		// the response still carries full objects such as the names.
		HttpResponse<String> r = send("POST", "/test/v1/users", "{\"users_all\":[{\"name\":\"B1\"},{\"name\":\"B2\"}]}", "X-Post-And-Get", "true");
		JSONArray users = new JSONObject(r.body()).getJSONArray("users");
		assertEquals("B2", users.getJSONObject(1).getString("name"));
		String ids = users.getJSONObject(0).getString("user_id") + "," + users.getJSONObject(1).getString("user_id");
		// For a bulk create, Location joins both new ids with a comma.
		assertEquals(RestTestServer.start() + "/test/v1/users/" + ids, r.headers().firstValue("Location").get());
	}

	@Test
	void putAndPatchThroughOverride() throws Exception {
		String id = create("Pat");
		assertEquals("Put", json("PUT", "/test/v1/users/" + id, "{\"users\":{\"name\":\"Put\"}}").getJSONObject("users").getString("name"));
		// The override header turns the POST into a PATCH; only the email is sent, and the name
		// set by the PUT must survive.
		JSONObject patched = json("POST", "/test/v1/users/" + id, "{\"users\":{\"email\":\"p@example.com\"}}", "X-HTTP-Method-Override", "PATCH");
		assertEquals("Put", patched.getJSONObject("users").getString("name"));
		assertEquals("p@example.com", patched.getJSONObject("users").getString("email"));
		assertEquals(204, json("DELETE", "/test/v1/users/" + id, null).getInt("status_code"));
	}

	@Test
	void successHookOfEachVersion() throws Exception {
		create("Hook");
		String body = "{\"users\":{\"name\":\"Hook\"}}";
		// v2 is served by the example handler, which adds no X-Hook, while v1's UsersResource sets
		// it in its success hook.
		assertFalse(send("POST", "/test/v2/users", body).headers().firstValue("X-Hook").isPresent());
		assertEquals("v1", send("POST", "/test/v1/users", body).headers().firstValue("X-Hook").orElse(null));
	}

	@Test
	void errorBodies() throws Exception {
		// FilesResource implements only fetch, so listing the collection answers 405.
		JSONObject unsupported = json("GET", "/test/v1/files", null);
		assertEquals(405, unsupported.getInt("status_code"));
		assertEquals("unsupported_operation", unsupported.getJSONArray("errors").getJSONObject(0).getString("code"));
		// A body that is not valid JSON is refused as an invalid representation.
		assertEquals("invalid_representation", json("POST", "/test/v1/users", "{oops").getJSONArray("errors").getJSONObject(0).getString("code"));
	}

	@Test
	void securityErrorThrownOnRequestPath() throws Exception {
		// PhotosResource.fetch throws the two-error security exception with a name rule of max 10.
		JSONObject r = json("GET", "/test/v1/photos/1", null);
		assertEquals(400, r.getInt("status_code"));
		JSONArray errors = r.getJSONArray("errors");
		assertEquals("invalid_field_value", errors.getJSONObject(0).getString("code"));
		assertEquals("email", errors.getJSONObject(0).getString("field"));
		// The message takes its limit from the rule carried by the error, here 10, not from the
		// JSON templates.
		assertEquals("more than 10 characters", errors.getJSONObject(1).getString("message"));
	}

	@Test
	void authHeader() throws Exception {
		String id = create("Auth");
		// The auth scheme and password go in X-Authorization; TestUriHandler accepts only
		// "secret".
		assertEquals(200, json("GET", "/test/v1/users/" + id, null, "X-Authorization", "iCREST-password secret").getInt("status_code"));
		JSONObject denied = json("GET", "/test/v1/users/" + id, null, "X-Authorization", "iCREST-password guess");
		assertEquals("invalid_password", denied.getJSONArray("errors").getJSONObject(0).getString("code"));
	}

	@Test
	void download() throws Exception {
		HttpResponse<String> r = send("GET", "/test/v1/files/readme", null);
		assertEquals("hello", r.body());
		// The download name is quoted in Content-Disposition because it contains a space.
		assertEquals("attachment;filename=\"read me.txt\"", r.headers().firstValue("Content-Disposition").get());
		// A file without content answers 404 in JSON rather than an empty download.
		assertEquals(404, json("GET", "/test/v1/files/none", null).getInt("status_code"));
	}

	@Test
	void multipartUpload() throws Exception {
		// The part names "photos[title]" and "photos[file]" put title and file under the "photos"
		// resource; the file body "PNG" is 3 bytes.
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"photos[title]\"\r\n\r\nSea\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"photos[file]\"; filename=\"sea.png\"\r\nContent-Type: image/png\r\n\r\nPNG\r\n--XyZ--\r\n";
		String type = "multipart/form-data; boundary=XyZ";
		JSONObject photo = json("POST", "/test/v1/photos", body, CONTENT_TYPE, type, "Accept", "application/json").getJSONObject("photos");
		assertEquals("Sea", photo.getString("title"));
		assertEquals("sea.png", photo.getString("file_name"));
		assertEquals(3, photo.getInt("size"));
		// With Accept text/html the same JSON is wrapped in a script that calls the parent
		// window's handleIFrameResponse.
		String iframe = send("POST", "/test/v1/photos", body, CONTENT_TYPE, type, "Accept", "text/html").body();
		assertTrue(iframe.startsWith("<script>window.top.handleIFrameResponse({") && iframe.contains("sea.png"), iframe);
	}

	@Test
	void callFromInsideTheJVM() throws Exception {
		// Creating the user through HTTP also starts the server, so the test YAML is loaded before
		// ICRESTUri copies the base URIs.
		String id = create("Inner");
		// The path omits the base and version; the base comes from the second argument and the
		// version from setVersion.
		assertEquals("Inner", ICRESTUri.getInstance("/users/" + id, "test").setVersion("v1").GET().get("name"));
	}

	@Test
	void bulkCreateFromInsideTheJVM() throws Exception {
		// Starts the server before the first ICRESTUri use so that the "test" base URI is already
		// loaded.
		create("Warm");
		List<WriteResourceObject> created = ICRESTUri.getInstance("/users", "test").setVersion("v1").POST(List.of(
				new DefaultResourceObject(new JSONObject().put("name", "J1")), new DefaultResourceObject(new JSONObject().put("name", "J2"))));
		assertEquals(2, created.size());
		// The in-process create stores real users, which HTTP then reads back by the returned
		// identifier.
		assertEquals("J2", json("GET", "/test/v1/users/" + created.get(1).getIdentifier(), null).getJSONObject("users").getString("name"));
	}

	/**
	 * Writes a minimal config to a temp file named after the base URI, with the given class as the
	 * URI handler; the file is removed when the JVM exits.
	 */
	private static String yml(String base, Class<?> uriHandler) throws Exception {
		Path file = Files.createTempFile(base, ".yml");
		file.toFile().deleteOnExit();
		Files.writeString(file, "base_uri: " + base + "\napi_server_url: x\nversions: v1\nhandlers_package: x\nresources: []\n"
				+ "icrest_handlers_api: com.zoho.iam.rest.example.ExampleHandler\nicresturi_handler_api: " + uriHandler.getName());
		return file.toString();
	}

	// Each context lists its own API URIs; a URI handler that can't be instantiated stops the start
	@Test
	void configurationLoading() throws Exception {
		ICRESTFrameworkContext first = new ICRESTFrameworkContext("first");
		first.loadICRESTContextMeta(yml("first", ExampleUriHandler.class), true);
		ICRESTFrameworkContext second = new ICRESTFrameworkContext("second");
		second.loadICRESTContextMeta(yml("second", ExampleUriHandler.class), true);
		// Each context's list is built from its own base URI and its only version, "v1".
		assertEquals(List.of("/first/v1"), first.getUriAPIList());
		assertEquals(List.of("/second/v1"), second.getUriAPIList());
		assertThrows(RuntimeException.class, () -> ICRESTConfiguration.initRESTConfig(yml("abstract", ICRESTUriHandler.class)));
	}
}
