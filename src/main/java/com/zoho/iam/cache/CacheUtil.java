/*
 * Resolves, for each service and pool, a lazily built cache cluster and routes keys to its nodes.
 * The static initializer reads handler class names from conf/handlers.yml, creates the default
 * handler and lets its map override the file. A cluster is built on first request from JSON config
 * that the default handler returns, and is cached in nested case-insensitive maps under
 * interned-string locks. A failed build is stored as null, and each later lookup throws a per-pool
 * exception that is reused. reset, resetService and clearCacheConfig destroy clusters and drop
 * them so the next lookup rebuilds.
 */
package com.zoho.iam.cache;

import com.zoho.iam.cache.CacheConstants.CacheClusterColumn;
import com.zoho.iam.cache.CacheConstants.CacheComponent;
import com.zoho.iam.cache.CacheException.IAMCacheErrorCode;
import com.zoho.iam.cache.entity.CaseInsensitiveKeyMap;
import com.zoho.iam.cache.redis.RedisNode;
import com.google.common.net.HostAndPort;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

public class CacheUtil{
	private static final Logger LOGGER = Logger.getLogger(CacheUtil.class.getName());
	
	/**
	 * Maps service name to pool name to cluster; a null inner value marks a pool whose build
	 * failed and stays until it is cleared or reset.
	 */
	private static Map<String, CaseInsensitiveKeyMap<String, CacheCluster>> serviceClusterMap = new CaseInsensitiveKeyMap<String, CaseInsensitiveKeyMap<String, CacheCluster>>();

	/**
	 * Handler instances per service; a null entry means no class was configured or construction
	 * failed, and since containsKey is then true the load is not retried.
	 */
	private static Map<String, CacheHandler> handlerMap = new CaseInsensitiveKeyMap<String, CacheHandler>();

	private static Map<String, String> handlerClassMap = new CaseInsensitiveKeyMap<String, String>();

	public static final String NULL="null";

	/**
	 * Assigned only in the static block and used for cluster JSON, the fallback component
	 * implementation and the instrumentation flag.
	 */
	private static CacheHandler defaultHandler=null;
	
	private static final String DEFAULT_HANDLER_CLASS_NAME = "com.zoho.accounts.cache.framework.CacheHandlerImpl";
	
	static {
		try (InputStream is = CacheUtil.class.getClassLoader().getResourceAsStream("conf/handlers.yml")) {
			Yaml yaml = new Yaml();
			@SuppressWarnings("unchecked")
            Map<String,Object> yamlMap = (Map<String,Object>)yaml.load(is);
			@SuppressWarnings("unchecked")
            Map<String,String> yamlHandlerMap = (Map<String,String>)yamlMap.get("handlers");
			// Copies the "handlers" section into a case-insensitive map so service lookups ignore
			// case.
			handlerClassMap = CaseInsensitiveKeyMap.cloneToCaseInsensitiveKeyMap(yamlHandlerMap);
			LOGGER.log(Level.FINE, "Handler loaded succesfully");
			defaultHandler = loadCacheHandler(DEFAULT_HANDLER_CLASS_NAME);
			// handlers supplied by the default handler override those from the yml file
			Map<String, String> result = defaultHandler.getCacheHandlers();
			if(result != null) {
				for(String serviceName : result.keySet()) {
					handlerClassMap.put(serviceName,result.get(serviceName));
				}
			}
			LOGGER.log(Level.FINE, "Default Handler loaded succesfully");
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception when loading the handlers", e);
			// Any failure here stops class initialization, so every later use of CacheUtil fails.
			throw new RuntimeException(IAMCacheErrorCode.C103.getDescription(),e);
		} 
	}

	private static CacheHandler loadCacheHandler(String className) throws Exception {
		// Instantiates through the first public constructor with no arguments; since reflection
		// gives no fixed constructor order, the handler class needs exactly one public no-arg
		// constructor.
		return (CacheHandler)getClass(className).getConstructors()[0].newInstance();
	}

	
	/**
	 * Loads the handler under a lock on the interned service name, then throws C103 on this and
	 * every later call when the stored entry is null.
	 */
	private static CacheHandler getHandler(String serviceName) {
		boolean contains = handlerMap.containsKey(serviceName);
		if(!contains) {
			synchronized(serviceName.intern()) {
				String className = handlerClassMap.get(serviceName);	
				if(className != null) {
					try {
						handlerMap.put(serviceName, loadCacheHandler(className));
					} catch (Exception e) {
						handlerMap.put(serviceName, null);
						LOGGER.log(Level.SEVERE,"Exception when creating handler instance for {0}. Exception {1}",new Object[]{serviceName,e});
					}
				} else {
					handlerMap.put(serviceName, null);
					LOGGER.log(Level.INFO,"No Handler defined for {0}",serviceName);
				}
			}
		}
		CacheHandler handler = handlerMap.get(serviceName);
		if(handler == null){
		    throw new RuntimeException(IAMCacheErrorCode.C103.getDescription());
		}
		return handlerMap.get(serviceName);
	}
	
	/**
	 * The service's handler supplies the current deployment and the component implementation, with
	 * the default handler's as fallback; the default handler supplies the JSON. Any failure,
	 * including missing fields, is wrapped in a CacheException.
	 */
	private static CacheCluster initCacheCluster( String serviceName,String poolName) throws CacheException {
		try {

			CacheHandler handler = getHandler(serviceName);
			
			JSONObject json =  defaultHandler.getCacheCluster(serviceName,poolName,handler.getCurrentDeployment());
			if(json == null) {
				LOGGER.log(Level.WARNING,"Cache config not found {0}",poolName);
				throw new CacheException(IAMCacheErrorCode.C104);
			}
			CacheCluster cacheConfig = new CacheCluster(poolName);
			cacheConfig.setEnabled(json.optBoolean(CacheClusterColumn.ISENABLED.getColumnName()));
			cacheConfig.setSyncEnabled(json.optBoolean(CacheClusterColumn.SYNCENABLED.getColumnName()));
			cacheConfig.setSyncEnabledForGet(json.optBoolean(CacheClusterColumn.SYNCENABLEDFORGET.getColumnName()));
			cacheConfig.setSyncClusterName(json.optString(CacheClusterColumn.SYNCCLUSTERNAME.getColumnName()));
			
			// getJSONArray throws when the node list is absent, so the whole pool build fails.
			JSONArray nodes = json.getJSONArray(CacheClusterColumn.CLUTSERNODE.getColumnName());
			for(int i=0;i<nodes.length();i++){
				JSONObject node = nodes.getJSONObject(i);
				Properties props = toProps(node.optString(CacheClusterColumn.CACHEPROPERTIES.getColumnName()));
				HostAndPort hostPort = HostAndPort.fromString(node.getString(CacheClusterColumn.IPPORT.getColumnName()));
				String nodeName = node.getString(CacheClusterColumn.NODENAME.getColumnName());
				String cacheType = node.getString(CacheClusterColumn.CACHETYPE.getColumnName());
				CacheComponentImpl comp = handler.getCacheComponentImpl(CacheComponent.getCacheComponent(cacheType));
				comp = comp == null ? defaultHandler.getCacheComponentImpl(CacheComponent.getCacheComponent(cacheType)):comp;
				CacheClusterNode rnode = CacheClusterNode.createInstance(nodeName,comp,hostPort.getHost(),hostPort.getPort(),props,serviceName);
				// Ranges are optional; start and end go through getLong, so a value that cannot be
				// parsed becomes -1.
				if(node.has(CacheClusterColumn.NODERANGE.getColumnName())) {
					JSONArray rangearr = node.getJSONArray(CacheClusterColumn.NODERANGE.getColumnName());
					for(int j=0;j<rangearr.length();j++) {
						JSONObject range = rangearr.getJSONObject(j);
						rnode.addRange(getLong(range.get(CacheClusterColumn.START.getColumnName())),getLong(range.get(CacheClusterColumn.END.getColumnName())));
					}
				} else {
					LOGGER.log(Level.INFO, "Node Range Not present {0}, node {1}", new Object[]{poolName, nodeName});
				}
				cacheConfig.addNode(rnode);
			}
			
			return cacheConfig;
			
		} catch (Exception e) {
			throw new CacheException(e);
		}
		
	}

	public static CacheCluster getCacheCluster(String serviceName,
			String poolName) throws CacheException {
		// Rejects null, "" and "null" pool names with C102 before any map is touched.
		if (! isValid(poolName)) {
			throw new CacheException(IAMCacheErrorCode.C102);
		}
		boolean isServiceInited = serviceClusterMap.containsKey(serviceName);
		if(!isServiceInited) {
			synchronized(serviceName.intern()) {
				// Re-checked inside the lock so two threads that both missed containsKey create
				// only one inner map.
				if(serviceClusterMap.get(serviceName) == null) {
					serviceClusterMap.put(serviceName, new CaseInsensitiveKeyMap<String, CacheCluster>());
				}
			}
		}
		Map<String, CacheCluster> clusterMap = serviceClusterMap.get(serviceName);
		boolean contains =  clusterMap.containsKey(poolName);
		if (!contains){
			synchronized (poolName.intern()) {
				if (clusterMap.get(poolName)==null) {
					try {
						CacheCluster cacheConfig = initCacheCluster(serviceName,poolName);
						clusterMap.put(poolName, cacheConfig);
					} catch (Exception e){
						LOGGER.log(Level.WARNING, "Exception while initing the poolName " + poolName, e);
						// Storing null keeps containsKey true, so later calls skip the rebuild and
						// go straight to cacheNotInited.
						clusterMap.put(poolName, null);
					}
				}
			}
		} 
		CacheCluster cluster = clusterMap.get(poolName);
		if(cluster == null) {
			cacheNotInited(poolName);
		}
		return clusterMap.get(poolName);
		
	}

	public static ConcurrentHashMap<String, Long> lastLoggedTimeMap = new ConcurrentHashMap<String, Long>();
	
	public static final int TIME_INTERVAL=15;
	
	/**
	 * Holds one C101 exception per pool, created once and thrown again on every failed lookup.
	 */
	public static ConcurrentHashMap<String, CacheException> exceptionMap = new ConcurrentHashMap<String, CacheException>();
	
	private static void cacheNotInited(String poolName) throws CacheException {
		
		CacheException e = exceptionMap.get(poolName);
		
		if(e==null) {
			e = new CacheException(IAMCacheErrorCode.C101);
			exceptionMap.put(poolName, e);
		}
		
		// log at most once per TIME_INTERVAL minutes for each pool
		Long lastLoggedTime = lastLoggedTimeMap.get(poolName);
		// With lastLoggedTime t, the next log happens only after t + 900000 ms (15 minutes); null
		// or -1 logs at once.
		if(lastLoggedTime == null || lastLoggedTime == -1 || System.currentTimeMillis() > (lastLoggedTime + (TIME_INTERVAL*60*1000))) { 
			LOGGER.log(Level.INFO, e.getMessage());
			lastLoggedTimeMap.put(poolName, System.currentTimeMillis());
		}
		throw e;
	}	
	
	public static RedisNode getRedisNode(String serviceName,
			String poolName, CacheKey key) throws CacheException {
		return (RedisNode)getCorrectNode(serviceName, poolName, key);
	}


	/**
	 * A shard key lets the service handler pick a node name; if it has none or returns null, the
	 * cluster chooses by the computed key.
	 */
	public static CacheClusterNode getCorrectNode(String serviceName,
			String poolName, CacheKey key) throws CacheException {
		CacheCluster cluster = getCacheCluster(serviceName,poolName);
		String nodeName = null;
		if(cluster != null){
			if(key.hasShardKey()) {
				nodeName = getHandler(serviceName).getNodeName(key.getShardKey(), cluster.getNodeNames(), poolName);
				if(nodeName != null) {
					return cluster.getNode(nodeName);
				}
			}
			return cluster.getCorrectNode(key.getComputedKey());				
		}
		return null;
	}
	
	public static String getNodeName(String serviceName,String poolName, CacheKey key) throws CacheException {
		CacheCluster cluster = getCacheCluster(serviceName,poolName);
		if(cluster != null){
			if(key.hasShardKey()) {
				String nodeName = getHandler(serviceName).getNodeName(key.getShardKey(), cluster.getNodeNames(), poolName);
				if(nodeName != null) {
					return nodeName;
				}
			}
		return cluster.getCorrectNode(key.getComputedKey()).getNodeName();				
		}
		return null;
	}
		
	public static CacheClusterNode getNodeFromName(String serviceName,
			String poolName,String nodeName) throws CacheException {
		CacheCluster cluster = getCacheCluster(serviceName,poolName);
		if(cluster!=null)
			return cluster.getNode(nodeName);
		return null;
	}
	

	/**
	 * Destroys every cluster of every service before emptying the outer map.
	 */
	public static void reset() {
		for (String serviceName : new ArrayList<>(serviceClusterMap.keySet())) {
			resetService(serviceName);
		}
		serviceClusterMap.clear();
	}
	
	public static void resetService(String serviceName) {
		Map<String, CacheCluster> serviceMap = serviceClusterMap.remove(serviceName);
		if (serviceMap != null) {
			for (String poolName : serviceMap.keySet()) {
				CacheCluster cluster = serviceMap.get(poolName);
				if (cluster!=null) {
					cluster.destroy();
				}
			}
			serviceMap.clear();
		}		
	}
	
	/**
	 * Removing the pool entry, null failure marker included, lets the next getCacheCluster rebuild
	 * it; the entries in exceptionMap and lastLoggedTimeMap stay.
	 */
	public static void clearCacheConfig(String serviceName, String poolName) {
		Map<String, CacheCluster> serviceMap = serviceClusterMap.get(serviceName);
		if (serviceMap != null && serviceMap.containsKey(poolName)) {
			CacheCluster cluster = serviceMap.remove(poolName);
			if(cluster!=null) {
				cluster.destroy();
			}				
		}
	}
	
	public static Class getClass(String className) throws ClassNotFoundException {
		// Uses the thread's context class loader, so handler classes must be visible to it.
		return  Thread.currentThread().getContextClassLoader().loadClass(className);
		
	}
	/**
	 * A Number is truncated (3.9 gives 3) and other values are parsed as text; null or unparseable
	 * input returns -1, which callers cannot tell from a real -1.
	 */
	public static long getLong(Object value) {
		if (value != null) {
			try {
				return (value instanceof Number) ? ((Number)value).longValue() : Long.parseLong(String.valueOf(value));
			}
			catch (NumberFormatException ex){
				LOGGER.log(Level.WARNING, "@@CacheUtil : Number format Exception occured",ex);
			}
		}
			return -1;
	}
	
	public static boolean isInstrumentEnabled() {
		return defaultHandler.isInstrumentationEnabled();
	}


	public static boolean isValidFromCache(Object value){
		// Unlike isValid, this accepts the "null" marker string as a usable cached value.
		return value != null && ( isNullValue(value.toString() ) || isValid(value));
	}

	public static boolean isNullValue(String value){
		return NULL.equals(value);
	}

	public static boolean isValid(Object value){
		return value != null  && ! value.equals(NULL) && ! value.equals("");
	}
	
	// parses "key1=value1,key2=value2" into properties, skipping malformed entries
	public static Properties toProps(String propStr) {
		Properties props = new Properties();
		if(propStr != null) {
			String arr[] = propStr.split(",");
			for(String prop : arr) {
			// "a=b=c" splits into three parts and "a=" into one, since split drops trailing empty
			// strings, so both are skipped.
			String components[] = prop.split("=");
			if(components.length == 2) {
					props.setProperty(components[0], components[1]);
			}
		}
		}
		return props;
	}
}
