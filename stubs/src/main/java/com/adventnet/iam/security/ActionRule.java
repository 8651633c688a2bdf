// Stand-in for the request-security filter's URL rule: the path, whether it is an API, and its
// parameter rules.
package com.adventnet.iam.security;

import java.util.HashMap;
import java.util.Map;

public class ActionRule {

	private final String path;
	private final boolean api;
	private final Map<String, ParameterRule> parameterRules = new HashMap<>();

	public ActionRule(String path, boolean api, ParameterRule... rules) {
		this.path = path;
		this.api = api;
		for (ParameterRule rule : rules) {
			parameterRules.put(rule.getParamName(), rule);
		}
	}

	public String getPath() {
		return path;
	}

	public boolean isAPI() {
		return api;
	}

	public boolean isRequestPartialPayloadEncryptionEnabled() {
		return false;
	}

	public ParameterRule getParameterRule(String name) {
		return parameterRules.get(name);
	}
}
