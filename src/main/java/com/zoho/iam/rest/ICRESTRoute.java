/*
 * Holds one route entry from the YAML config, compiling its public path into a regex once and
 * rewriting matched requests onto the internal path.
 */
package com.zoho.iam.rest;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ICRESTRoute {

	private String routeName;
	private String publicPath;
	private String internalPath;
	private String publicPathRegex;

	Pattern pattern;

	public ICRESTRoute(Map<String, Object> routeMap){
		routeName = (String)routeMap.get("route_name");
		publicPath = (String)routeMap.get("public_path");
		internalPath = (String)routeMap.get("internal_path");
		// "{**name}" placeholders become named capture groups; remaining '+', '{', '}' are escaped
		publicPathRegex = publicPath.replaceAll("\\{\\*\\*(.+?)\\}", "(?<$1>.*)").replaceAll("([+{}])", "\\\\$1");
		pattern = Pattern.compile(publicPathRegex);
	}

	public String getRouteName(){
		return routeName;
	}

	public String getPublicPath(){
		return publicPath;
	}

	public String getInternalPath(){
		return internalPath;
	}

	public Pattern getPublicPathPattern(){
		return pattern;
	}

	/**
	 * Replaces every literal {rest} in internal_path with the matched rest group; for example,
	 * public /api/{**rest}, internal /svc/{rest} and request /api/users/1 give /svc/users/1. The
	 * matcher must have matched and the public path must define a rest group, or Matcher.group
	 * throws.
	 */
	public String getRoutedPath(Matcher matcher){
		String placeholder = "{rest}";
		String capturedValue = matcher.group("rest");
		return internalPath.replace(placeholder, capturedValue);
	}
}
