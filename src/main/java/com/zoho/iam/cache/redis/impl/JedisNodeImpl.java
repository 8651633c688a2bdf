/*
 * Adapts one Redis server to the cache layer's RedisNode contract by running each operation on a
 * connection borrowed from a Jedis pool. The constructor builds a write pool from the supplied
 * properties. When a read address is configured, it also builds a second pool for reads; otherwise
 * both pool fields point to the same object. Every operation follows the same cycle: getResource
 * picks the read or write pool and optionally wraps the client for instrumentation, the command
 * runs, and returnResource closes the client in a finally block so it goes back to its pool.
 * Failures are funnelled through handleException, so callers only ever see CacheException.
 */
package com.zoho.iam.cache.redis.impl;

import com.zoho.iam.cache.CacheClusterNode;
import com.zoho.iam.cache.CacheConstants;
import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.CacheUtil;
import com.zoho.iam.cache.entity.ScanResult;
import com.zoho.iam.cache.entity.redis.RedisStreamEntry;
import com.zoho.iam.cache.monitoring.WrappedJedis;
import com.zoho.iam.cache.redis.LuaScript;
import com.zoho.iam.cache.redis.RedisNode;
import com.zoho.instrument.redis.RedisConnectionCall;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.StreamEntry;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.StreamPendingEntry;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.exceptions.JedisDataException;
import redis.clients.jedis.exceptions.JedisNoScriptException;
import redis.clients.jedis.params.LPosParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds two pools for one node. The other state used here comes from the superclass: ip,
 * clusterName and the node names, which appear only in log messages, error messages and
 * instrumentation calls.
 */
public class JedisNodeImpl extends CacheClusterNode implements RedisNode {
	/**
	 * Charset for turning String keys into bytes in set(String, byte[], int) and byte field names
	 * back into Strings in hgetall(byte[]).
	 */
	static final String ENCODING = "UTF-8";
	/**
	 * Pool for every write and for reads that call getResource() with no argument. It is built in
	 * the constructor, and destroy() acts on it.
	 */
	JedisPool connectionPool;
	/**
	 * Pool used by getResource(true). It is either a separate pool to the readcluster address or
	 * the very same object as connectionPool, and it is never null once the constructor finishes.
	 */
	JedisPool readConnectionPool;
	private static final Class<WrappedJedis> WRAPPED_CLASS = WrappedJedis.class;
	
	private static final Logger LOGGER = Logger.getLogger(JedisNodeImpl.class.getName());
	
	/**
	 * Static, so one value is shared by all instances and each constructor overwrites it. It
	 * selects the Redis database index for both pools and is passed to the instrumentation call in
	 * getResource.
	 */
	private static int db = -1;
	
	/**
	 * Status reply that Redis sends for a successful LSET, LTRIM or XGROUP CREATE. It is compared
	 * with OK.equals, so a null reply yields false.
	 */
	private static final String OK = "OK";
	/**
	 * Start of the error text, thrown by the library as a JedisDataException, that xgroupCreate
	 * maps to RSG101 to report that the consumer group already exists.
	 */
	private static final String ALREADYPRESENT = "BUSYGROUP";
	
	/**
	 * Every pool property read here must be present and numeric. Integer.parseInt throws
	 * NumberFormatException on a missing (null) or malformed value, and that exception escapes the
	 * constructor. Both pools share the same pool settings.
	 */
	public JedisNodeImpl(String nodeName, String ip, int port, Properties props, String clientName) {
		super(nodeName, ip, port, CacheConstants.CacheComponent.REDIS, clientName);
		setProperties(props);	
		
		JedisPoolConfig poolConfig = new JedisPoolConfig();
		poolConfig.setMaxTotal(Integer.parseInt(props.getProperty(CacheConstants.PoolProperties.MAX_ACTIVE.getPropName())));
		poolConfig.setMinIdle(Integer.parseInt(props.getProperty(CacheConstants.PoolProperties.MIN_IDLE.getPropName())));
		poolConfig.setMaxWaitMillis(Integer.parseInt(props.getProperty(CacheConstants.PoolProperties.MAX_WAIT_MILLIS.getPropName())));
		db = Integer.parseInt(props.getProperty(CacheConstants.PoolProperties.DB.getPropName()));
		// Only indexes 0 to 15 are accepted. Anything else is logged and replaced by 1; for
		// example, a configured 20 connects both pools to database 1.
		if(db < 0 || db > 15) {
			String log = "Invalid Database for Node: "+nodeName;
			LOGGER.log(Level.SEVERE, log);
			db = 1;
		}
		// Write pool: connect timeout and read timeout come from separate properties, followed by
		// no password, the chosen database and the client name, with SSL off.
		connectionPool = new JedisPool(poolConfig, ip, port, Integer.parseInt(props.getProperty(CacheConstants.PoolProperties.TIMEOUT.getPropName())), 
				Integer.parseInt(props.getProperty(CacheConstants.PoolProperties.READ_TIMEOUT.getPropName())), null, db, clientName, false, null, null, null);
		
		// Optional address of a separate read server. If it is absent or empty, reads share the
		// write pool.
		String readCluster = props.getProperty("readcluster");
		// Any failure here, such as an address that cannot be parsed, is only logged, so the node
		// still starts with reads on the write pool.
		try {
			if(readCluster != null && !readCluster.isEmpty()) {
				HostAndPort host = HostAndPort.parseString(readCluster);
				readConnectionPool = new JedisPool(poolConfig, host.getHost(), host.getPort(), Integer.parseInt(props.getProperty(CacheConstants.PoolProperties.TIMEOUT.getPropName())), 
						Integer.parseInt(props.getProperty(CacheConstants.PoolProperties.READ_TIMEOUT.getPropName())), null, db, clientName, false, null, null, null);
			}
		} 
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception when creating read pool for value {0} , {1}",new Object[] {readCluster,e});
		}
		// Fallback that keeps readConnectionPool non-null, so getResource(true) never has to check
		// for it.
		if(readConnectionPool == null) {
			readConnectionPool = connectionPool;
		}
	}
	
	/**
	 * Returns a jedis client resource from connection pool
	 */
	public Jedis getResource() throws CacheException {
		// Defaults to the write pool; callers that want the read pool must call getResource(true).
		return getResource(false);
	}
	
	/**
	 * Borrows a client from the read or write pool and reports the borrow through a
	 * RedisConnectionCall, started before and completed after, so the timing covers pool wait and
	 * any wrapping. The caller owns the returned client and must hand it to returnResource, which
	 * every method here does in a finally block.
	 */
	public Jedis getResource(boolean read) throws CacheException {
		Jedis jedis = null;
		RedisConnectionCall call = RedisConnectionCall.newInstance(ip,getClusterNodeName(),db);
		JedisPool jedisPool = null;
		if(read) {
			jedisPool = readConnectionPool;
		}
		else {
			jedisPool = connectionPool;
		}
		try {
			call.start();
			jedis = jedisPool.getResource();
			// When instrumentation is enabled, callers get a WrappedJedis built around the pooled
			// client instead of the raw client.
			if(CacheUtil.isInstrumentEnabled()) {
				jedis = instrumentJedis(jedis);
			}
			call.complete();
			return jedis;
		} 
		catch (Exception e) {
			// Pool counters go into the message so that an exhausted pool (all connections active,
			// waiters queued) can be told apart from a connection failure. This catch also
			// receives the RuntimeException that instrumentJedis may throw.
			String msg = "ClusterName : " + clusterName + ", ip : "+ip+", Active : "+jedisPool.getNumActive()+", Idle : "+jedisPool.getNumIdle()+", Waiting : "+jedisPool.getNumWaiters();
			CacheException ce = new CacheException(CacheException.IAMCacheErrorCode.C105, e, msg);
			// Records the failure on the call before the C105 CacheException is thrown, so every
			// started call is completed on both paths.
			call.complete(e);
			throw ce;
		}

	}
	
	/**
	 * Any failure while building the wrapper is rethrown unchecked, so it falls into getResource's
	 * catch and surfaces as a C105 CacheException.
	 */
	private Jedis instrumentJedis(final Jedis jedis) {
        try {
            return new WrappedJedis(jedis, ip, getClusterNodeName());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * Returns the given jedis client resource to connection pool.
	 * 
	 * @param client
	 */
	public void returnResource(Jedis client) {
		try {
			// Null is tolerated because callers pass cli from a finally block, where it is still
			// null if getResource threw. For a pooled client, close hands it back to its pool
			// rather than only closing the socket.
			if (client != null) {
				client.close();
			}
		} catch (Exception e) {
			// Failures are logged, not thrown, so a problem returning the client never replaces
			// the result or exception of the command that just ran.
			LOGGER.log(Level.WARNING,"exception when returning client to " + getNodeName() + " of " + getClusterName(), e);
		}
	}

	/**
	 * Destroys the pool
	 */
	@Override
	public void destroy() {
		
		try {
			// Errors while tearing down the pools are logged and swallowed, so destroy never
			// throws. The read pool is closed too when it is a separate one.
			connectionPool.destroy();
			if (readConnectionPool != connectionPool) {
				readConnectionPool.destroy();
			}
			
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"exception when destroying " + getNodeName() + " of " + getClusterName(), e);
		}
	}
	
	/**
	 * Always throws: a CacheException passes through unchanged and anything else is wrapped.
	 * Because of this, the fallback values after the catch blocks in this class, such as -1, false
	 * or null, are never returned for a failure; they only satisfy the compiler.
	 */
	private void handleException(Exception e) throws CacheException {
		if (e instanceof CacheException) {
			throw ((CacheException) e);
		}
		throw new CacheException(e);
	}

	/**
	 * Increments the counter. The counter value is based on the key parameter.
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	@Override
	public long incr(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// INCR treats a missing key as 0 before adding 1, so the first call on a new key
			// returns 1. A non-integer stored value makes the server reject the command, and that
			// error arrives as a CacheException.
			return cli.incr(key);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1;
	}

	/**
	 * Decrements the counter. The counter value is based on the key parameter.
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	@Override
	public long decr(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// A missing key starts at 0, so the first call returns -1. That -1 is a real value,
			// because failures throw rather than reaching the return below.
			return cli.decr(key);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1;
	}

	/**
	 * Gets the value from redis cache store.
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	@Override
	public String get(String key) throws CacheException {
		Jedis cli = null;
		String value = null;
		try {
			// Reads go to the read pool, which is the write pool unless a readcluster address was
			// configured. A missing key returns null.
			cli = getResource(true);
			value = cli.get(key);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return value;
	}

	/**
	 * Gets the value in Byte datatype from redis cache store.
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	@Override
	public byte[] get(byte[] key) throws CacheException {
		Jedis cli = null;
		byte[] value = null;
		try {
			cli = getResource(true);
			// Raw-byte variant of get, also on the read pool; the key bytes are sent as given.
			value = cli.get(key);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return value;
	}

	/**
	 * Set the given value to redis cache store against the key.
	 * 
	 * @param key
	 * @param value
	 * @return
	 * @throws CacheException
	 */
	@Override
	public boolean set(String key, String value) throws CacheException {
		// -1 is the sentinel for no expiry in the three-argument overload.
		return set(key, value, -1);
	}

	/**
	 * Set the given value in byte datatype to redis cache store against the
	 * corresponding key.
	 * 
	 * @param key
	 * @param value
	 * @return
	 * @throws CacheException
	 */
	@Override
	public boolean set(String key, byte[] value) throws CacheException {
		return set(key, value, -1);
	}

	/**
	 * Set the given value in byte datatype to redis cache store against the
	 * corresponding key with expiry.
	 * 
	 * @param key
	 * @param value
	 * @param expireSec
	 *            - time to live in seconds
	 * @return
	 * @throws CacheException
	 */
	@Override
	public boolean set(String key, byte[] value, int expireSec) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Only -1 means no expiry. Any other value, including 0, is sent as SETEX and left to
			// the server to accept or reject. The String key is encoded as UTF-8 bytes so that it
			// pairs with the byte value.
			if (expireSec != -1) {
				cli.setex(key.getBytes(ENCODING), expireSec, value);
			} else {
				cli.set(key.getBytes(ENCODING), value);
			}
			// Reaching this line only means the command returned without an exception; the reply
			// itself is not inspected.
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return false;
	}

	/**
	 * Set the given value to redis cache store against the key.
	 * 
	 * @param key
	 * @param value
	 * @param validity
	 *            - time to live in seconds
	 * @return
	 * @throws CacheException
	 */
	@Override
	public boolean set(String key, String value, int validity) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Same -1 rule as the byte overload, but the String key and value are handed to the
			// library as they are.
			if (validity != -1) {
				cli.setex(key, validity, value);
			} else {
				cli.set(key, value);
			}
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return false;
	}

	/**
	 * Set the given field value to redis cache store against the key.
	 * 
	 * @param key
	 * @param field
	 * @param value
	 * @return
	 * @throws CacheException
	 */
	@Override
	public boolean hset(String key, String field, String value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// The reply tells whether the field was new: true on creation, false on update.
			return cli.hset(key, field, value) > 0;
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return false;
	}

	/**
	 * Set the given field value to redis cache store against the key in byte
	 * datatypes.
	 * 
	 * @param key
	 * @param field
	 * @param value
	 * @return
	 * @throws CacheException
	 */
	@Override
	public boolean hset(byte[] key, byte[] field, byte[] value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Binary overload; no encoding is applied to key, field or value.
			return cli.hset(key, field, value) > 0;
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return false;
	}
	
	/**
	 * Writes every entry of the map into the hash with one HMSET. The map is passed straight to
	 * the library, and true only means no exception was raised.
	 */
	@Override
	public boolean hmset(String key, HashMap<String,String> keyValueMap) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			cli.hmset(key, keyValueMap);
			return true;
		} 
		catch (Exception e) {
			handleException(e);
		} 
		finally {
			returnResource(cli);
		}
		return false;
	}

	/**
	 * Returns the field value associated with the given key.
	 * 
	 * @param key
	 * @param field
	 * @return
	 * @throws CacheException
	 */
	@Override
	public String hget(String key, String field) throws CacheException {
		Jedis cli = null;
		String value = null;
		try {
			// Read pool; returns null when either the key or the field is absent.
			cli = getResource(true);
			value = cli.hget(key, field);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return value;
	}

	/**
	 * Returns the field value associated with the given key in byte datatypes.
	 * 
	 * @param key
	 * @param field
	 * @return
	 * @throws CacheException
	 */
	@Override
	public byte[] hget(byte[] key, byte[] field) throws CacheException {
		Jedis cli = null;
		byte[] value = null;
		try {
			// Binary lookup on the read pool; null means the key or the field is absent.
			cli = getResource(true);
			value = cli.hget(key, field);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return value;
	}

	/**
	 * Returns the field values associated with the given key.
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	@Override
	public Map<String, String> hgetall(String key) throws CacheException {
		Jedis cli = null;
		Map<String, String> data = null;
		try {
			cli = getResource(true);
			// Fetches the whole hash in one round trip on the read pool, so very large hashes
			// arrive in a single reply.
			data = cli.hgetAll(key);
		} 
		catch (Exception e) {
			handleException(e);
		} 
		finally {
			returnResource(cli);
		}
		return data;
	}

	/**
	 * Returns the field values associated with the given key in byte datatype.
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	@Override
	public Map<String, byte[]> hgetall(byte[] key) throws CacheException {
		Jedis cli = null;
		Map<String, byte[]> data = null;
		try {
			cli = getResource(true);
			// Maps keyed by byte[] compare keys by array identity, so field names are decoded to
			// Strings to make lookups usable; the values stay raw bytes.
			Map<byte[], byte[]> rawHash = cli.hgetAll(key);
			// data stays null if the library returned null.
			if (rawHash != null) {
				data = new HashMap<String, byte[]>(rawHash.size());
				Iterator<Map.Entry<byte[], byte[]>> itr = rawHash.entrySet().iterator();
				while (itr.hasNext()) {
					Map.Entry<byte[], byte[]> entry = itr.next();
					// Decoded with UTF-8. If two raw field names decode to the same String, the
					// later one in iteration order replaces the earlier one.
					String mapKey = new String(entry.getKey(), ENCODING);
					data.put(mapKey, entry.getValue());
				}
			}
		} 
		catch (Exception e) {
			handleException(e);
		} 
		finally {
			returnResource(cli);
		}
		return data;
	}

	/**
	 * Deletes the key from redis cache store
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	@Override
	public boolean del(String... key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// true when at least one of the keys existed and was removed.
			return cli.del(key) > 0;
		} 
		catch (Exception e) {
			handleException(e);
		} 
		finally {
			returnResource(cli);
		}
		return false;
	}
	
	@Override
	public boolean unlink(String... key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// UNLINK removes the keys like DEL but lets the server reclaim memory in the
			// background; true when at least one of the keys existed.
			return cli.unlink(key) > 0;
		} 
		catch (Exception e) {
			handleException(e);
		} 
		finally {
			returnResource(cli);
		}
		return false;
	}

	/**
	 * Deletes the field associated with the given key.
	 * 
	 * @param key
	 * @param field
	 * @return
	 * @throws CacheException
	 */
	@Override
	public boolean hdel(String key, String... field) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// true when at least one of the fields existed and was removed.
			return cli.hdel(key, field) > 0;
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return false;
	}

	/**
	 * Returns all the members of the set value associated with the key.
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	@Override
	public Set<String> smembers(String key) throws CacheException {
		Jedis cli = null;
		Set<String> data = null;
		try {
			cli = getResource(true);
			// Fetches the whole set on the read pool in one reply.
			data = cli.smembers(key);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return data;
	}

	/**
	 * Adds the member to a set value associated with the key.
	 * 
	 * @param key
	 * @param value
	 * @return
	 * @throws CacheException
	 */
	@Override
	public boolean sadd(String key, String... value) throws CacheException {
		// -1 leaves the set's current expiry untouched.
		return sadd(key, -1, value);
	}

	/**
	 * Adds the member to a set value associated with the key with expiry time.
	 * 
	 * @param key
	 * @param value
	 * @param expireSec
	 *            - time to live in sec
	 * @return
	 * @throws CacheException
	 */
	@Override
	public boolean sadd(String key, int expireSec, String... value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Members are added first, and the expiry is then applied in a separate EXPIRE on the
			// same connection. So each call with an expiry resets the time to live of the whole
			// set, not just of the new members.
			// true only when every given member was new.
			long added = cli.sadd(key, value);
			if (expireSec != -1) {
				cli.expire(key, expireSec);
			}
			return added == value.length;
		} 
		catch (Exception e) {
			handleException(e);
		} 
		finally {
			returnResource(cli);
		}
		
		return false;
	}

	/**
	 * Removes the member belonged to the set value which is associated against
	 * the corresponding key.
	 * 
	 * @param key
	 * @param value
	 * @return
	 * @throws CacheException
	 */
	@Override
	public boolean srem(String key, String... value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// true only when every given member was removed.
			return cli.srem(key, value) == value.length;
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		
		return false;
	}

	/**
	 * Increments the counter for the given field associated with the key.
	 * 
	 * @param key
	 * @param field
	 * @param value
	 * @return
	 * @throws CacheException
	 */
	@Override
	public long hincrby(byte[] key, byte[] field, long value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// A missing field starts at 0, so the result is the new value; for example,
			// incrementing an absent field by 5 returns 5.
			return cli.hincrBy(key, field, value);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1;
	}

	/**
	 * Increments the counter for the given field associated with the key.
	 * 
	 * @param key
	 * @param field
	 * @param value
	 * @return
	 * @throws CacheException
	 */
	@Override
	public long hincrby(String key, String field, long value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// String form of the same HINCRBY. The hash value must hold an integer, otherwise the
			// server error surfaces as a CacheException.
			return cli.hincrBy(key, field, value);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1;
	}

	/**
	 * Adds the member to a sorted set value associated with the key. If the
	 * member exists, its score is updated and the element is reinserted at the
	 * right position to ensure correct ordering.
	 * 
	 * @param key
	 * @param score
	 * @param member
	 * @return
	 * @throws CacheException
	 */
	@Override
	public long zadd(String key, Double score, String member) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// The score is unboxed, so a null score throws a NullPointerException that
			// handleException wraps. The reply counts newly added members: 1 for a new member, 0
			// when only the score changed.
			return cli.zadd(key, score.doubleValue(), member);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1;
	}

	/**
	 * Adds the Set of members to a sorted set value associated with the key.
	 * 
	 * @param key
	 * @param map
	 *            of member to score
	 * @return
	 * @throws CacheException
	 */
	@Override
	public long zadd(String key, Map<String, Double> map) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Map keys are members and map values are their scores. The reply counts only members
			// that were not present before.
			return cli.zadd(key, map);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1;
	}

	/**
	 * Returns the score of the member in sorted set, as a double precision
	 * floating point number. If the corresponding key does not exist, null will
	 * be return.
	 * 
	 * @param key
	 * @param member
	 * @return
	 * @throws CacheException
	 */
	@Override
	public Double zscore(String key, String member) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// EXISTS runs first, then ZSCORE; null when there is no key or no such member,
			// otherwise the score. This costs two round trips, and the key can change between
			// them.
			if (!cli.exists(key)) {
				return null;
			}
			Double score = cli.zscore(key, member);
			if(score != null) {
				return score;
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		// Reached only when ZSCORE returned null, meaning the member is absent; a failure throws
		// instead of reaching this line.
		return null;
	}

	/**
	 * Returns the specified range of elements in a sorted set ordered by the
	 * score. start and end are zero-based inclusive indexes, where 0 is the
	 * first element, 1 is the next element and so on, and negative ones count
	 * from the last element (-1).
	 * 
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 * @throws CacheException
	 */
	@Override
	public Set<String> zrange(String key, long start, long end) throws CacheException {
		Jedis cli = null;
		Set<String> set = null;
		try {
			cli = getResource(true);
			set = cli.zrange(key, start, end);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return set;
	}

	/**
	 * Returns the specified range of elements in the sorted set stored at key.
	 * The elements are considered to be sorted from the highest to the lowest
	 * score. start and end are zero-based inclusive indexes, where 0 is the
	 * first element, 1 is the next element and so on, and negative ones count
	 * from the last element (-1).
	 * 
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 * @throws CacheException
	 */
	@Override
	public Set<String> zrevrange(String key, long start, long end) throws CacheException {
		Jedis cli = null;
		Set<String> set = null;
		try {
			cli = getResource(true);
			set = cli.zrevrange(key, start, end);

		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return set;
	}

	/**
	 * Returns the specified range of elements in a sorted set ordered by the
	 * score along with the score. start and end are zero-based inclusive
	 * indexes, where 0 is the first element, 1 is the next element and so on,
	 * and negative ones count from the last element (-1).
	 * 
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 * @throws CacheException
	 */
	@Override
	public Set<Tuple> zrangewithscore(String key, long start, long end) throws CacheException {
		Jedis cli = null;
		Set<Tuple> set = null;
		try {
			cli = getResource(true);
			set = cli.zrangeWithScores(key, start, end);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return set;
	}

	/**
	 * Returns the specified range of elements in the sorted set stored at key
	 * along with the score. The elements are considered to be sorted from the
	 * highest to the lowest score. start and end are zero-based inclusive
	 * indexes, where 0 is the first element, 1 is the next element and so on,
	 * and negative ones count from the last element (-1).
	 * 
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 * @throws CacheException
	 */
	@Override
	public Set<Tuple> zrevrangewithscore(String key, long start, long end) throws CacheException {
		Jedis cli = null;
		Set<Tuple> set = null;
		try {
			cli = getResource(true);
			set = cli.zrevrangeWithScores(key, start, end);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return set;
	}

	/**
	 * The ZSCAN command and the closely related commands SSCAN, HSCAN and HSCAN
	 * are used in order to incrementally iterate over a collection of elements.
	 * <ul>
	 * <li>HSCAN iterates fields of Hash types and their associated values.</li>
	 * <li>SSCAN iterates elements of Set types.</li>
	 * <li>ZSCAN iterates elements of Sorted set types and their associated
	 * scores.</li>
	 * </ul>
	 * Since these commands allow for incremental iteration, returning only a
	 * small number of elements per call
	 * 
	 * @param key
	 * @param cursor
	 * @return ScanResult
	 * @throws CacheException
	 */
	@Override
	public ScanResult<Tuple> zscan(String key, String cursor) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// Uses the server defaults for COUNT and MATCH. The library's cursor and items are
			// repackaged into the cache layer's ScanResult, and the caller feeds the returned
			// cursor back in on the next call.
			redis.clients.jedis.ScanResult<Tuple> result = cli.zscan(key, cursor);
			if(result  == null) {
				return null;
			}
			return new ScanResult<Tuple>(result.getCursor(), result.getResult());
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;

	}

	/**
	 * The ZSCAN command and the closely related commands SSCAN, HSCAN and HSCAN
	 * are used in order to incrementally iterate over a collection of elements.
	 * <ul>
	 * <li>HSCAN iterates fields of Hash types and their associated values.</li>
	 * <li>SSCAN iterates elements of Set types.</li>
	 * <li>ZSCAN iterates elements of Sorted set types and their associated
	 * scores.</li>
	 * </ul>
	 * Since these commands allow for incremental iteration, returning only a
	 * small number of elements per call
	 * 
	 * @param key
	 * @param cursor
	 *            - The cursor will start at 0 and continue if the returned
	 *            cursor is not 0
	 * @param count
	 *            - advisory for the server to indicate how many elements
	 *            returned at a time. if passed 0, no count will be given.
	 * @param pattern
	 *            - Every element that does not match the pattern is filtered.
	 *            If passed as null, no pattern will be given
	 * @return ScanResult
	 * @throws CacheException
	 */
	@Override
	public ScanResult<Tuple> zscan(String key, String cursor, int count, String pattern) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			ScanParams params = null;
			
			// A count of 0 or less leaves COUNT unset, and a null pattern leaves MATCH unset. When
			// neither is set, params stays null and the plain ZSCAN form is used below.
			if(count > 0) {
				params = (params == null) ? new ScanParams().count(count) : params.count(count);
			}
			
			if(pattern != null) {
				params = (params == null) ? new ScanParams().match(pattern) : params.match(pattern);
			}
			redis.clients.jedis.ScanResult<Tuple> result = (params == null) ? cli.zscan(key, cursor) : cli.zscan(key, cursor, params) ;
			if(result  == null) {
				return null;
			}
			return new ScanResult<Tuple>(result.getCursor(), result.getResult());
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	/**
	 * Increments the score of member in the sorted set stored at key by
	 * increment. If member does not exist in the sorted set, it is added with
	 * increment as its score (as if its previous score was 0.0). If key does
	 * not exist, a new sorted set with the specified member as its sole member
	 * is created. An error is returned when key exists but does not hold a
	 * sorted set value. The score value should be the string representation of
	 * a numeric value, and accepts double precision floating point numbers.
	 * 
	 * @param key
	 * @param member
	 * @param increment
	 * @return
	 * @throws CacheException
	 */
	@Override
	public Double zincrby(String key, String member, double increment) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// The library takes the increment before the member, the reverse of this method's
			// parameter order. Returns the new score; a missing member starts from 0.0.
			return cli.zincrby(key, increment, member);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1.0;
	}

	/**
	 * Returns the number of elements in the sorted set at key with a score
	 * between min and max.
	 * 
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 * @throws CacheException
	 */
	@Override
	public long zcount(String key, double min, double max) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// ZCOUNT treats min and max as inclusive score bounds; both are passed
			// unchanged.
			return cli.zcount(key, min, max);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1;
	}

	/**
	 * Returns the number of elements in the sorted set of the given key.
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	@Override
	public long zcard(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// Cardinality from the read pool; a missing key counts as 0.
			return cli.zcard(key);
		} catch (Exception e) {
			handleException(e);
			return -1;
		} finally {
			returnResource(cli);
		}
	}

	/**
	 * Removes and returns element that has the highest score in sorted set
	 * stored against key.
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	@Override
	public Tuple zpopmax(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Runs on the write pool because the pop removes the member; an empty or missing set
			// yields no element.
			return cli.zpopmax(key);
		} catch (Exception e) {
			handleException(e);
			return null;
		} finally {
			returnResource(cli);
		}
	}

	/**
	 * Removes and returns up to count elements that have the highest scores in
	 * sorted set stored against key.
	 * 
	 * @param key
	 * @param count
	 * @return
	 * @throws CacheException
	 */
	@Override
	public Set<Tuple> zpopmax(String key, int count) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// count is passed straight through; fewer elements come back if the set is smaller.
			return cli.zpopmax(key, count);
		} catch (Exception e) {
			handleException(e);
			return null;
		} finally {
			returnResource(cli);
		}
	}

	/**
	 * Returns and removes element that has the lowest score in sorted set
	 * stored against key.
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	@Override
	public Tuple zpopmin(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Lowest-score counterpart of zpopmax, also on the write pool because it removes the
			// member.
			return cli.zpopmin(key);
		} catch (Exception e) {
			handleException(e);
			return null;
		} finally {
			returnResource(cli);
		}

	}

	/**
	 * Returns and removes up to count elements that have the lowest scores in
	 * sorted set stored against key.
	 * 
	 * @param key
	 * @param count
	 * @return
	 * @throws CacheException
	 */
	@Override
	public Set<Tuple> zpopmin(String key, int count) throws CacheException {

		Jedis cli = null;
		try {
			cli = getResource();
			// Pops up to count lowest-scored members; a smaller set simply returns fewer.
			return cli.zpopmin(key, count);
		} catch (Exception e) {
			handleException(e);
			return null;
		} finally {
			returnResource(cli);
		}
	}

	/**
	 * Removes the members from the sorted set stored at key.
	 * 
	 * @param key
	 * @param value
	 * @return
	 * @throws CacheException
	 */
	@Override
	public long zrem(String key, String... value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Returns how many of the given members were actually removed; absent members are not
			// counted.
			return cli.zrem(key, value);
		} catch (Exception e) {
			handleException(e);
			return 0;
		} finally {
			returnResource(cli);
		}
	}

	/**
	 * Removes all elements in the sorted set stored at key with a score between
	 * min and max (inclusive).
	 * 
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 * @throws CacheException
	 */
	@Override
	public long zrembyscore(String key, double min, double max) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Both score bounds are inclusive; the reply is the number of members removed.
			return cli.zremrangeByScore(key, min, max);
		} catch (Exception e) {
			handleException(e);
			return 0;
		} finally {
			returnResource(cli);
		}
	}

	/**
	 * Removes the elements in the sorted set stored at key with rank between
	 * start and end, both inclusive.
	 * 
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 * @throws CacheException
	 */
	@Override
	public long zrembyrank(String key, long start, long end) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Both ranks are inclusive: start 0 with end 1 removes ranks 0 and 1.
			return cli.zremrangeByRank(key, start, end);
		} catch (Exception e) {
			handleException(e);
			return 0;
		} finally {
			returnResource(cli);
		}

	}

	/**
	 * The ZSCAN command and the closely related commands SSCAN, HSCAN and HSCAN
	 * are used in order to incrementally iterate over a collection of elements.
	 * <ul>
	 * <li>HSCAN iterates fields of Hash types and their associated values.</li>
	 * <li>SSCAN iterates elements of Set types.</li>
	 * <li>ZSCAN iterates elements of Sorted set types and their associated scores.</li>
	 * </ul>
	 * Since these commands allow for incremental iteration, returning only a
	 * small number of elements per call
	 * 
	 * @param key
	 * @param cursor
	 * @return ScanResult
	 * @throws CacheException
	 */
	@Override
	public ScanResult<Map.Entry<String, String>> hscan(String key, String cursor) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// Each item is a field/value entry. Cursor handling and the repackaging into
			// ScanResult match zscan.
			redis.clients.jedis.ScanResult<Map.Entry<String, String>> result = cli.hscan(key, cursor);
			if(result  == null) {
				return null;
			}
			return new ScanResult<Map.Entry<String, String>>(result.getCursor(), result.getResult());
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;

	}

	/**
	 * The ZSCAN command and the closely related commands SSCAN, HSCAN and HSCAN
	 * are used in order to incrementally iterate over a collection of elements.
	 * <ul>
	 * <li>HSCAN iterates fields of Hash types and their associated values.</li>
	 * <li>SSCAN iterates elements of Set types.</li>
	 * <li>ZSCAN iterates elements of Sorted set types and their associated scores.</li>
	 * </ul>
	 * Since these commands allow for incremental iteration, returning only a
	 * small number of elements per call
	 * 
	 * @param key
	 * @param cursor
	 *            - The cursor will start at 0 and continue if the returned
	 *            cursor is not 0
	 * @param count
	 *            - advisory for the server to indicate how many elements
	 *            returned at a time. if passed 0, no count will be given.
	 * @param pattern
	 *            - Every element that does not match the pattern is filtered.
	 *            If passed as null, no pattern will be given
	 * @return ScanResult
	 * @throws CacheException
	 */
	@Override
	public ScanResult<Map.Entry<String, String>> hscan(String key, String cursor, int count, String pattern) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			ScanParams params = null;
			
			// Assembles COUNT and MATCH the same way as zscan; here MATCH filters on field names.
			if(count > 0) {
				params = (params == null) ? new ScanParams().count(count) : params.count(count);
			}
			
			if(pattern != null) {
				params = (params == null) ? new ScanParams().match(pattern) : params.match(pattern);
			}
			redis.clients.jedis.ScanResult<Map.Entry<String, String>> result = (params == null) ? cli.hscan(key, cursor) : cli.hscan(key, cursor, params) ;
			if(result  == null) {
				return null;
			}
			return new ScanResult<Map.Entry<String, String>>(result.getCursor(), result.getResult());
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}
	
	/**
	 * The ZSCAN command and the closely related commands SSCAN, HSCAN and HSCAN
	 * are used in order to incrementally iterate over a collection of elements.
	 * <ul>
	 * <li>HSCAN iterates fields of Hash types and their associated values.</li>
	 * <li>SSCAN iterates elements of Set types.</li>
	 * <li>ZSCAN iterates elements of Sorted set types and their associated scores.</li>
	 * </ul>
	 * Since these commands allow for incremental iteration, returning only a
	 * small number of elements per call
	 * 
	 * @param key
	 * @param cursor
	 *            - The cursor will start at 0 and continue if the returned
	 *            cursor is not 0
	 * @return ScanResult
	 * @throws CacheException
	 */
	@Override
	public ScanResult<String> sscan(String key, String cursor) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
	 		// Set members are returned as plain Strings, repackaged like the other scans.
	 		redis.clients.jedis.ScanResult<String> result = cli.sscan(key, cursor);
			if(result  == null) {
				return null;
			}
			return new ScanResult<String>(result.getCursor(), result.getResult());
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
		
	}
 
	/**
	 * The ZSCAN command and the closely related commands SSCAN, HSCAN and HSCAN
	 * are used in order to incrementally iterate over a collection of elements.
	 * <ul>
	 * <li>HSCAN iterates fields of Hash types and their associated values.</li>
	 * <li>SSCAN iterates elements of Set types.</li>
	 * <li>ZSCAN iterates elements of Sorted set types and their associated scores.</li>
	 * </ul>
	 * Since these commands allow for incremental iteration, returning only a
	 * small number of elements per call
	 * 
	 * @param key
	 * @param cursor
	 *            - The cursor will start at 0 and continue if the returned
	 *            cursor is not 0
	 * @param count
	 *            - advisory for the server to indicate how many elements
	 *            returned at a time. if passed 0, no count will be given.
	 * @param pattern
	 *            - Every element that does not match the pattern is filtered.
	 *            If passed as null, no pattern will be given
	 * @return ScanResult
	 * @throws CacheException
	 */
	@Override
	public ScanResult<String> sscan(String key, String cursor, int count, String pattern) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			ScanParams params = null;
			
			// Assembles the options the same way; here MATCH filters the set members.
			if(count > 0) {
				params = (params == null) ? new ScanParams().count(count) : params.count(count);
			}
			
			if(pattern != null) {
				params = (params == null) ? new ScanParams().match(pattern) : params.match(pattern);
			}
			redis.clients.jedis.ScanResult<String> result = (params == null) ? cli.sscan(key, cursor) : cli.sscan(key, cursor, params) ;
			if(result  == null) {
				return null;
			}
			return new ScanResult<String>(result.getCursor(), result.getResult());
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}
	
	@Override
	public Long scard(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// The library's boxed Long is returned directly; a missing key counts as 0.
			return cli.scard(key);
			
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1l;
	}
	
	@Override
	public boolean sismember(String key, String member) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// Membership test on the read pool.
			return cli.sismember(key, member);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return false;
	}
	
	/**
	 * Evaluates LUA script to redis cache server
	 * 
	 * @param script
	 * @param keyCount
	 * @param params
	 * @return
	 * @throws CacheException
	 */
	@Override
	public Object eval(LuaScript script, int keyCount, String... params) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// The SHA is cached in the LuaScript object itself. scriptLoad borrows a second pooled
			// connection while cli is still held, so this path briefly needs two free connections.
			if(script.getSHA() == null) {
				scriptLoad(script);
			}
			
			// keyCount tells the server how many of the leading params are keys; the rest are
			// passed to the script as arguments. A server that does not hold the script (another
			// node, or after a restart) gets it loaded on this connection and the call retried.
			try {
				return cli.evalsha(script.getSHA(), keyCount, params);
			} catch (JedisNoScriptException e) {
				script.setSHA(cli.scriptLoad(script.getScript()));
				return cli.evalsha(script.getSHA(), keyCount, params);
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	/**
	 * This command loads a script into the scripts cache, without executing it.
	 * After the specified command is loaded into the script cache it will be
	 * callable using EVALSHA with the correct SHA1 digest of the script, exactly
	 * like after the first successful invocation of EVAL.
	 * 
	 * @param script
	 * @return
	 * @throws CacheException
	 */
	@Override
	public String scriptLoad(LuaScript script) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Stores the digest back into the passed script, so later eval calls on the same
			// object go straight to EVALSHA.
			String sha = cli.scriptLoad(script.getScript());
			script.setSHA(sha);
			return sha;
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}

		return null;
	}

	/**
	 * Returns null for a null key list. Otherwise it returns a map holding only the keys that have
	 * values, matched to the MGET replies by position.
	 */
	@Override
	public Map<String, String> mget(List<String> keys) throws CacheException {
		Jedis cli = null;
		if(keys == null){
			return null;
		}
		Map<String, String> map = new HashMap<String, String>(keys.size());
		try {
			cli = getResource(true);
			// For example, keys [a, b, c] with replies [1, null, 3] give {a=1, c=3}. A key listed
			// twice ends up only once in the map.
			List<String> values = cli.mget(keys.toArray(new String[keys.size()]));
			if(values != null){
				for (int i = 0; i < keys.size(); i++) {
					if(values.get(i) != null){
						map.put(keys.get(i), values.get(i));
					}
				}
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
	
		return map;
	}

	@Override
	public boolean mset(HashMap<String, String> keyValues) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Flattens the map into key1, value1, key2, value2 order as MSET expects; the capacity
			// is twice the entry count.
			List<String> keyValuesList = new ArrayList<>(keyValues.size() * 2);
			for (Map.Entry<String, String> entry : keyValues.entrySet()) {
				keyValuesList.add(entry.getKey());
				keyValuesList.add(entry.getValue());
			}
			// An empty map sends no command and still returns true.
			if (keyValuesList.size() > 0) {
				cli.mset(keyValuesList.toArray(new String[keyValuesList.size()]));
			}
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean mset(Map<byte[], byte[]> keyValues) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Flattened into key1, value1, key2, value2 order as in the String form.
			List<byte[]> keyValuesList = new ArrayList<>(keyValues.size() * 2);
			for (Map.Entry<byte[], byte[]> entry : keyValues.entrySet()) {
				keyValuesList.add(entry.getKey());
				keyValuesList.add(entry.getValue());
			}
			if (keyValuesList.size() > 0) {
				cli.mset(keyValuesList.toArray(new byte[keyValuesList.size()][]));
			}
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean exists(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// Read pool; true when the key is present.
			return cli.exists(key);
		} 
		catch (Exception e) {
			handleException(e);
			return false;
		} 
		finally {
			returnResource(cli);
		}
	}
	
	/**
	 * Sets only a time to live on an existing key through EXPIRE; no value is written.
	 */
	@Override
	public boolean setex(String key, int expiryInSec) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// -1 returns false without sending a command, although a connection has already been
			// borrowed; it is returned in the finally block.
			if(expiryInSec == -1){
				return false;
			}
			// EXPIRE's reply, which tells whether the key existed, is ignored, so a missing key
			// still yields true.
			cli.expire(key, expiryInSec);
		} 
		catch (Exception e) {
			handleException(e);
			return false;
		} 
		finally {
			returnResource(cli);
		}
		return true;
	}

	@Override
	public String getRange(String key, long start, long end) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// Both offsets are inclusive, and negative offsets count from the end, as GETRANGE
			// defines.
			return cli.getrange(key, start, end);
		} 
		catch (Exception e) {
			handleException(e);
			return null;
		} 
		finally {
			returnResource(cli);
		}	
	}
	
	@Override
	public byte[] getRange(byte[] key, long start, long end) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// Byte-array form of the same inclusive substring read on the read pool.
			return cli.getrange(key, start, end);
		} 
		catch (Exception e) {
			handleException(e);
			return null;
		} 
		finally {
			returnResource(cli);
		}
	}

	@Override
	public long incrBy(String key, long incr) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Adds incr, which may be negative; a missing key counts as 0.
			return cli.incrBy(key, incr);
		} catch (Exception e) {
			handleException(e);
		}
		finally {
			returnResource(cli);
		}
		return -1;
	}

	@Override
	public long decrBy(String key, long decrement) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Subtracts decrement from the stored value; a missing key counts as 0, so decrBy 3 on a
			// new key returns -3.
			return cli.decrBy(key, decrement);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1;
	}

	/**
	 * Returns a map from each requested field to its value. Absent fields are kept with null
	 * values, unlike mget, which drops them. A null fields list throws inside the try and is
	 * wrapped as a CacheException.
	 */
	@Override
	public Map<String, String> hmget(String key, List<String> fields) throws CacheException {
		Jedis cli = null;
		Map<String, String> values = new HashMap<String, String>();
		try {
			cli = getResource(true);
			List<String> result = cli.hmget(key, fields.toArray(new String[fields.size()]));
			if(result != null && !result.isEmpty()){
				// HMGET returns the values in the order of the requested fields
				for (int i = 0; i < result.size() && i < fields.size(); i++) {
					// For example, fields [x, y] with replies [7, null] give {x=7, y=null}; if a
					// field is listed twice, only one entry remains.
					values.put(fields.get(i), result.get(i));
				}
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return values;
	}

	@Override
	public long hlen(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// Field count on the read pool; a missing key counts as 0.
			return cli.hlen(key);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1;
	}

	@Override
	public boolean lset(String key, long index, String value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// LSET replies OK on success. An out-of-range index makes the server return an error,
			// which surfaces as a CacheException rather than false.
			return OK.equals(cli.lset(key, index, value));
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return false;
	}

	@Override
	public String lindex(String key, long index) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Negative indexes count from the tail, so -1 is the last element; the result is null
			// when the index is out of range. Unlike most reads here, this uses the write pool.
			return cli.lindex(key, index);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public String lpop(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Removes and returns the head element; null for an empty or missing list.
			return cli.lpop(key);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public String rpop(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Removes and returns the tail element; null for an empty or missing list.
			return cli.rpop(key);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public List<String> lpop(String key, int count) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.lpop(key, count);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public List<String> rpop(String key, int count) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.rpop(key, count);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public Long lpos(String key, String element, int rank) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.lpos(key, element, LPosParams.lPosParams().rank(rank));
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public List<String> lrange(String key, long start, long end) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// Both indexes are inclusive, and -1 as end reads to the tail.
			return cli.lrange(key, start, end);
			
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;

	}
	
	@Override
	public long llen(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// List length on the read pool; a missing key counts as 0.
			return cli.llen(key);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return 0;
	}

	@Override
	public boolean rpush(String key, String... values) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// RPUSH replies with the list length after the push, which is at least the count
			// pushed when they were pushed.
			long count = cli.rpush(key, values);
			return count >= values.length;
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return false;
	}
	
	@Override
	public boolean rpushx(String key, String... values) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// RPUSHX pushes only when the list already exists and replies with the resulting
			// length. For a missing key the reply is 0, so false for any non-empty values.
			long count = cli.rpushx(key, values);
			return count >= values.length;
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean lrem(String key, int count, String value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// count follows LREM: positive removes matches from the head, negative removes them
			// from the tail, and 0 removes every match. The removed total is ignored.
			cli.lrem(key, count, value);
			return true;
		} 
		catch (Exception e) {
			handleException(e);
		} 
		finally {
			returnResource(cli);
		}
		return false;
	}
	
	@Override
	public boolean ltrim(String key, long start, long end) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Keeps only start to end, both inclusive: start 0 with end 99 keeps the first 100
			// elements.
			return OK.equals(cli.ltrim(key,start,end));
		} 
		catch (Exception e) {
			handleException(e);
		} 
		finally {
			returnResource(cli);
		}
		return false;
	}
	
	@Override
	public Set<String> spop(String key, int count) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Removes and returns up to count members chosen by the server.
			return cli.spop(key,count);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public StreamEntryID xadd(String key, Map<String, String> message) throws CacheException {
		// Delegates with a null id, which the three-argument overload turns into NEW_ENTRY so the
		// server assigns the ID.
		return xadd(key, message, null);
	}


	@Override
	public StreamEntryID xadd(String key, Map<String, String> message, StreamEntryID id) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// A null id means the server generates the ID; it is replaced before the call because
			// the library needs a concrete StreamEntryID.
			if (id == null) {
				id = StreamEntryID.NEW_ENTRY;
			}
			return cli.xadd(key, id, message);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public StreamEntryID xadd(String key, Map<String, String> message, long maxLength, boolean isApprox)
			throws CacheException {
		// Same ID defaulting, with the stream trimmed to maxLength; isApprox lets the server trim
		// approximately.
		return xadd(key, message, null, maxLength, isApprox);
	}

	@Override
	public StreamEntryID xadd(String key, Map<String, String> message, StreamEntryID id, long maxLength,
			boolean isApprox) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			if (id == null) {
				id = StreamEntryID.NEW_ENTRY;
			}
			// Returns the ID the entry was stored under, which is the server-generated one when
			// NEW_ENTRY was used.
			return cli.xadd(key, id, message, maxLength, isApprox);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public List<StreamEntry> xrange(String key, String startId, String endId, int count) throws CacheException {
		Jedis cli = null;
		try {

			// IDs are parsed before a connection is borrowed, so a malformed ID fails without
			// touching the pool; the parse error still becomes a CacheException. "-" and "+" are
			// handed on as null, which the library sends as the open ends.
			StreamEntryID start = "-".equals(startId) ? null : new StreamEntryID(startId);
			StreamEntryID end = "+".equals(endId) ? null : new StreamEntryID(endId);

			cli = getResource(true);
			// Both ends are inclusive, and count caps the number of entries returned.
			return cli.xrange(key, start, end, count);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public StreamEntry xread(String key, StreamEntryID id) throws CacheException {
		// Reads at most one entry after id and unwraps it; null when nothing is returned.
		List<StreamEntry> result = xread(key, id, 1);
		if (result != null && !result.isEmpty()) {
			return result.get(0);
		}

		return null;
	}

	@Override
	public List<StreamEntry> xread(String key, StreamEntryID id, int count) throws CacheException {
		// -1 is forwarded as waitMillis unchanged.
		return xread(key, id, count, -1);
	}

	@Override
	public List<StreamEntry> xread(String key, StreamEntryID id, int count, long waitMillis) throws CacheException {
		// Packs the single stream and its start ID into the entry form the varargs overload needs.
		// Then returns the entries of the first, and only, stream in the reply.
		RedisStreamEntry<String, StreamEntryID> entry = new RedisStreamEntry<String, StreamEntryID>(key, id);
		@SuppressWarnings("unchecked")
		List<Map.Entry<String, List<StreamEntry>>> result = xread(count, waitMillis, entry);
		if (result != null && !result.isEmpty()) {
			return result.get(0).getValue();
		}

		return null;
	}

	@Override
	public List<Map.Entry<String, List<StreamEntry>>> xread(RedisStreamEntry<String, StreamEntryID>... entries) throws CacheException {
		// Defaults to one entry per stream.
		return xread(1, entries);
	}

	@Override
	public List<Map.Entry<String, List<StreamEntry>>> xread(int count, RedisStreamEntry<String, StreamEntryID>... entries)
			throws CacheException {
		return xread(count, -1, entries);
	}

	@Override
	public List<Map.Entry<String, List<StreamEntry>>> xread(int count, long waitMillis,
			RedisStreamEntry<String, StreamEntryID>... entries) throws CacheException {

		Jedis cli = null;
		try {
			cli = getResource(true);
			// The library reply lists each stream with its entries. It is passed through
			// unchanged, read from the read pool.
			return cli.xread(count, waitMillis, entries);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;

	}

	@Override
	public boolean xgroupCreate(String key, String groupName) throws CacheException {
		// LAST_ENTRY starts the group after the stream's current last entry, so only entries added
		// later are delivered.
		return xgroupCreate(key, groupName, StreamEntryID.LAST_ENTRY);
	}

	@Override
	public boolean xgroupCreate(String key, String groupName, StreamEntryID id) throws CacheException {
		// Without createStreamIfNotPresent set, the stream must already exist.
		return xgroupCreate(key, groupName, id, false);
	}

	@Override
	public boolean xgroupCreate(String key, String groupName, boolean createStreamIfNotPresent)
			throws CacheException {
		return xgroupCreate(key, groupName, StreamEntryID.LAST_ENTRY, createStreamIfNotPresent);
	}

	@Override
	public boolean xgroupCreate(String key, String groupName, StreamEntryID id, boolean createStreamIfNotPresent)
			throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();

			// createStreamIfNotPresent lets the server create an empty stream for the new group.
			String resp = cli.xgroupCreate(key, groupName, id, createStreamIfNotPresent);

			if (OK.equals(resp)) {
				return true;
			}

		} catch (Exception e) {
			// The RSG101 exception is rethrown unchanged by handleException, because it is already
			// a CacheException. Any reply other than OK leads to false.
			if (e instanceof JedisDataException && e.getMessage() != null && e.getMessage().startsWith(ALREADYPRESENT)) {
				handleException(new CacheException(CacheException.IAMCacheErrorCode.RSG101));
			}
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return false;
	}

	@Override
	public List<StreamEntry> xclaim(String key, String groupName, String consumerName, long minIdleTime,
			long newIdleTime, int retries, boolean force, StreamEntryID... ids) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Reassigns the given pending entries to consumerName when they have been idle for at
			// least minIdleTime; newIdleTime, retries and force are passed through unchanged.
			return cli.xclaim(key, groupName, consumerName, minIdleTime, newIdleTime, retries, force, ids);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public long xlen(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// Number of entries in the stream; a missing key counts as 0.
			return cli.xlen(key);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1;
	}

	@Override
	public List<StreamPendingEntry> xpending(String key, String groupName, String consumerName, StreamEntryID start,
			StreamEntryID end, int count) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			// The library takes consumerName last, so the arguments are reordered here. start and
			// end bound the pending IDs, and count caps the list.
			return cli.xpending(key, groupName, start, end, count, consumerName);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public StreamEntry xreadGroup(String groupName, StreamEntryID id, String consumerName, String key)
			throws CacheException {
		// Reads at most one entry for this consumer and unwraps it, or returns null when none
		// arrives.
		List<StreamEntry> result = xreadGroup(key, id, groupName, consumerName, 1);
		if (result != null && !result.isEmpty()) {
			return result.get(0);
		}

		return null;
	}

	@Override
	public List<StreamEntry> xreadGroup(String key, StreamEntryID id, String groupName, String consumerName, int count)
			throws CacheException {
		return xreadGroup(key, id, groupName, consumerName, count, -1);
	}

	@Override
	public List<StreamEntry> xreadGroup(String key, StreamEntryID id, String groupName, String consumerName, int count,
			long waitMillis) throws CacheException {
		// Wraps key and id for the multi-stream overload and returns the first stream's entries.
		RedisStreamEntry<String, StreamEntryID> entry = new RedisStreamEntry<String, StreamEntryID>(key, id);
		@SuppressWarnings("unchecked")
		List<Map.Entry<String, List<StreamEntry>>> result = xreadGroup(groupName, consumerName, count, waitMillis, entry);
		if (result != null && !result.isEmpty()) {
			return result.get(0).getValue();
		}

		return null;
	}

	@Override
	public List<Map.Entry<String, List<StreamEntry>>> xreadGroup(String groupName, String consumerName,
			RedisStreamEntry<String, StreamEntryID>... entries) throws CacheException {
		// Defaults to one entry per stream.
		return xreadGroup(groupName, consumerName, 1, entries);
	}

	@Override
	public List<Map.Entry<String, List<StreamEntry>>> xreadGroup(String groupName, String consumerName, int count,
			RedisStreamEntry<String, StreamEntryID>... entries) throws CacheException {
		return xreadGroup(groupName, consumerName, count, -1, entries);
	}

	@Override
	public List<Map.Entry<String, List<StreamEntry>>> xreadGroup(String groupName, String consumerName, int count,
			long waitMillis, RedisStreamEntry<String, StreamEntryID>... entries) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// The false argument is the library's no-acknowledge flag, so delivered entries stay
			// pending for the group until xack is called.
			return cli.xreadGroup(groupName, consumerName, count, waitMillis,
					false, entries);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public long xack(String key, String groupName, StreamEntryID... ids) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Returns how many of the given IDs were acknowledged and removed from the group's
			// pending list.
			return cli.xack(key, groupName, ids);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1;
	}

	@Override
	public long xgroupDestroy(String key, String groupName) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Returns the server's count of destroyed groups, 0 when the group did not exist.
			return cli.xgroupDestroy(key, groupName);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1;
	}

	@Override
	public long xgroupDeleteConsumer(String key, String groupName, String consumerName) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// Returns the number of pending entries the consumer held when it was deleted.
			return cli.xgroupDelConsumer(key, groupName, consumerName);
		} catch (Exception e) {
			handleException(e);
		} finally {
			returnResource(cli);
		}
		return -1;
	}

}
