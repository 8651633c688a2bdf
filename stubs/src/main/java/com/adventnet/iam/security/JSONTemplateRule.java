// Stand-in for the request-security filter's JSON template: the rule of each key.
package com.adventnet.iam.security;

import java.util.LinkedHashMap;
import java.util.Map;

public class JSONTemplateRule {

	private final String name;
	private final Map<String, ParameterRule> keyValueRule = new LinkedHashMap<>();

	public JSONTemplateRule(String name, ParameterRule... rules) {
		this.name = name;
		for (ParameterRule rule : rules) {
			keyValueRule.put(rule.getParamName(), rule);
		}
	}

	public String getName() {
		return name;
	}

	public Map<String, ParameterRule> getKeyValueRule() {
		return keyValueRule;
	}
}
