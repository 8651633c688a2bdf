package com.zoho.iam.rest;

import static com.zoho.iam.rest.RestTestServer.json;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ICRESTServletTest {

	@Test
	void exampleServesCreatedUser() throws Exception {
		JSONObject created = json("POST", "/api/v1/users", "{\"users\":{\"name\":\"Ann\",\"email\":\"ann@example.com\"}}");
		assertEquals(201, created.getInt("status_code"));
		String id = created.getJSONObject("users").getString("user_id");
		JSONObject got = json("GET", "/api/v1/users/" + id, null);
		assertEquals(200, got.getInt("status_code"));
		assertEquals("Ann", got.getJSONObject("users").getString("name"));
	}
}
