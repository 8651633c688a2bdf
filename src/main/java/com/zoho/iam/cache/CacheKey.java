/*
 * Cache key that lowercases the key and the cluster name. When a cluster is given, it prefixes the
 * key to form the stored key, so key "Users" in cluster "IAM" becomes "iam_users". The key can
 * also carry a shard key and a null-caching flag.
 */
package com.zoho.iam.cache;

import java.nio.charset.StandardCharsets;

public class CacheKey {

	private final String key;
	private final String clusterName;
	private boolean isNullCachable=true;
	private String shardKey;
	private static final String KEY_SEPARATOR = "_";

	public CacheKey(String key) {
		this(key, null);
	}

	public CacheKey(String key, String cluster) {
		this(key, cluster, null);
	}
	
	public CacheKey(String key, String cluster, String shardKey) {
		this(key, cluster, shardKey, false);
	}

	/**
	 * All shorter constructors end here with isNullCachable set to false, which overrides the
	 * field's initial true. A null key throws NullPointerException at toLowerCase.
	 */
	public CacheKey(String key, String cluster, String shardKey, boolean isNullCachable) {
		this.clusterName = cluster!=null ? cluster.toLowerCase() : null;
		this.key = key.toLowerCase();
		this.shardKey = shardKey;
		this.isNullCachable = isNullCachable;
	}

	public String getComputedKey() {
		return this.clusterName != null ? this.clusterName + KEY_SEPARATOR + key : key;
	}

	public String getKey() {
		return key;
	}

	public String getCluster() {
		return clusterName;
	}

	public String getShardKey() {
		return shardKey;
	}
	
	public boolean hasShardKey() {
		return getShardKey() != null;
	}
	
	public CacheKey setShardKey(String shardKey) {
		this.shardKey = shardKey;
		return this;
	}

	/**
	 * Encodes as UTF-8, as the node does for String keys of byte values.
	 */
	public byte[] getKeyBytes() {
		return getComputedKey().getBytes(StandardCharsets.UTF_8);
	}
	
	public boolean isNullCachable() {
		return this.isNullCachable;
	}
}
