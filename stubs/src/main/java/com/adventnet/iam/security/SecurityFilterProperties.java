// Stand-in for the request-security filter's loaded settings: the JSON templates by name.
package com.adventnet.iam.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class SecurityFilterProperties {

	private static final SecurityFilterProperties INSTANCE = new SecurityFilterProperties();

	private final Map<String, JSONTemplateRule> templates = new ConcurrentHashMap<>();

	public static SecurityFilterProperties getInstance(HttpServletRequest request) {
		return INSTANCE;
	}

	public void addJSONTemplateRule(JSONTemplateRule rule) {
		templates.put(rule.getName(), rule);
	}

	public JSONTemplateRule getJSONTemplateRule(String name) {
		return templates.get(name);
	}
}
