// Stand-in for the request-security filter's parameter rule: name, length limits and JSON template.
package com.adventnet.iam.security;

public class ParameterRule {

	private final String paramName;
	private final String jsonTemplate;
	private final int minLength;
	private final int maxLength;

	public ParameterRule(String paramName, String jsonTemplate, int minLength, int maxLength) {
		this.paramName = paramName;
		this.jsonTemplate = jsonTemplate;
		this.minLength = minLength;
		this.maxLength = maxLength;
	}

	public String getParamName() {
		return paramName;
	}

	public String getJSONTemplate() {
		return jsonTemplate;
	}

	public int getMinLength() {
		return minLength;
	}

	public int getMaxLength() {
		return maxLength;
	}
}
