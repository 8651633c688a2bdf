/*
 * Abstract hook the cache layer calls for cluster configuration, handler names, instrumentation
 * and the choice of node for a key. It also holds a shared factory that maps a component to its
 * node implementation class with a new ClusterHashImpl.
 */
package com.zoho.iam.cache;

import com.zoho.iam.cache.CacheConstants.CacheComponent;
import com.zoho.iam.cache.impl.ClusterHashImpl;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public abstract class CacheHandler {
	private static final Logger LOGGER = Logger.getLogger(CacheHandler.class.getName());

	public abstract JSONObject getCacheCluster (String clusterName, String cacheName, String dc);
	public abstract Map< String, String > getCacheHandlers();
	public abstract boolean isInstrumentationEnabled();
	public abstract String getNodeName( String key, List<String> nodeNames, String clusterName );
	public abstract String getCurrentDeployment();

	/**
	 * If the implementation class fails validation, the failure is logged as SEVERE and null is
	 * returned. An unlisted component also yields null, so callers must check for null.
	 */
	public CacheComponentImpl getCacheComponentImpl( CacheComponent component ) {
		try {
			switch( component ) {
				case REDIS:
					return new CacheComponentImpl( component, "com.zoho.iam.cache.redis.impl.JedisNodeImpl", new ClusterHashImpl() );
				case TARANTOOL:
					return new CacheComponentImpl( component, "com.zoho.iam.cache.tarantool.impl.TarantoolNodeImpl", new ClusterHashImpl() );
				default:
					return null;
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception when returning cacheNodeImpl", e);
		}
		return null;
	}
}
