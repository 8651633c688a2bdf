/*
 * Stand-in for the host program's default cache handler, which CacheUtil loads by this fixed name.
 * It reads the cache clusters from a small JSON settings file: the path in the system property
 * "cache.settings", else conf/cache-settings.json on the classpath. The file holds
 * "clusters": {service: {pool: cluster JSON as CacheConstants names it}}, and optionally
 * "deployment", "instrumentation" and "handlers" (service name to handler class). The file is
 * read again whenever a cluster is asked for, so a cleared cluster is rebuilt from its current
 * content.
 */
package com.zoho.accounts.cache.framework;

import com.zoho.iam.cache.CacheHandler;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CacheHandlerImpl extends CacheHandler {

	public static final String SETTINGS_PROPERTY = "cache.settings";
	private static final String DEFAULT_SETTINGS = "conf/cache-settings.json";

	private volatile JSONObject settings;

	public CacheHandlerImpl() throws Exception {
		settings = load();
	}

	private static JSONObject load() throws Exception {
		String path = System.getProperty(SETTINGS_PROPERTY);
		if (path != null && !path.isEmpty()) {
			return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		}
		try (InputStream is = CacheHandlerImpl.class.getClassLoader().getResourceAsStream(DEFAULT_SETTINGS)) {
			if (is == null) {
				throw new IllegalStateException(DEFAULT_SETTINGS + " not found on the classpath");
			}
			return new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Override
	public JSONObject getCacheCluster(String serviceName, String poolName, String dc) {
		try {
			settings = load();
		} catch (Exception e) {
			throw new IllegalStateException("cache settings could not be read", e);
		}
		JSONObject service = settings.optJSONObject("clusters", new JSONObject()).optJSONObject(serviceName.toLowerCase());
		return service != null ? service.optJSONObject(poolName.toLowerCase()) : null;
	}

	@Override
	public Map<String, String> getCacheHandlers() {
		JSONObject handlers = settings.optJSONObject("handlers");
		if (handlers == null) {
			return null;
		}
		Map<String, String> map = new HashMap<>();
		for (String service : handlers.keySet()) {
			map.put(service, handlers.getString(service));
		}
		return map;
	}

	@Override
	public boolean isInstrumentationEnabled() {
		return settings.optBoolean("instrumentation");
	}

	/**
	 * Picks one of the cluster's node names by the key's hash code.
	 */
	@Override
	public String getNodeName(String key, List<String> nodeNames, String clusterName) {
		if (key == null || nodeNames == null || nodeNames.isEmpty()) {
			return null;
		}
		return nodeNames.get(Math.floorMod(key.hashCode(), nodeNames.size()));
	}

	@Override
	public String getCurrentDeployment() {
		return settings.optString("deployment", null);
	}
}
