/*
 * A Jedis handed out instead of the pooled connection when instrumentation is on. Each command
 * that JedisNodeImpl sends is timed through a RedisConnectionCall and run on the pooled
 * connection; close() returns that pooled connection to its pool. The wrapper's own connection is
 * never opened.
 */
package com.zoho.iam.cache.monitoring;

import com.zoho.instrument.redis.RedisConnectionCall;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.StreamEntry;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.StreamPendingEntry;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.params.LPosParams;

/**
 * Only the commands listed here are overridden. Any other Jedis method is inherited and runs the
 * superclass code on this object rather than on jedis, so a command that must work through this
 * wrapper needs its own override that goes through call.
 */
public class WrappedJedis extends Jedis {

	/**
	 * The connection that executes every overridden command; its getDB value also tags each timing
	 * record.
	 */
	private final Jedis jedis;
	/**
	 * Passed unchanged, together with clusterNodeName, to each RedisConnectionCall to label the
	 * records.
	 */
	private final String ip;
	private final String clusterNodeName;

	public WrappedJedis(Jedis jedis, String ip, String clusterNodeName) {
		this.jedis = jedis;
		this.ip = ip;
		this.clusterNodeName = clusterNodeName;
	}

	/**
	 * Times one command. Each invocation creates a new RedisConnectionCall, starts it before
	 * running the supplier, and completes it after the supplier returns or fails, so every command
	 * yields exactly one record.
	 */
	private <T> T call(Supplier<T> command) {
		// The database index is read per command rather than stored, so each record carries the
		// index the connection has at that moment.
		RedisConnectionCall call = RedisConnectionCall.newInstance(ip, clusterNodeName, jedis.getDB());
		call.start();
		try {
			// The supplier runs the command synchronously on the pooled connection, and its result
			// is returned as is, null included.
			T result = command.get();
			call.complete();
			return result;
		} catch (RuntimeException e) {
			// Only a RuntimeException is recorded as a failure, and it is then rethrown unchanged,
			// so callers see the same exception they would without the wrapper. Jedis connection
			// and data errors are runtime exceptions.
			call.complete(e);
			throw e;
		}
	}

	@Override
	public void close() {
		// Not timed, because only commands go through call. super.close() is never invoked, so
		// only the wrapped connection is affected.
		jedis.close();
	}

	@Override
	public int getDB() {
		// Answered from the wrapped connection and not timed.
		return jedis.getDB();
	}

	@Override
	public String set(String key, String value) {
		// Every override below follows this pattern: the lambda captures the arguments unchanged
		// and delegates inside call, so the command is timed.
		return call(() -> jedis.set(key, value));
	}

	@Override
	public String get(String key) {
		return call(() -> jedis.get(key));
	}

	@Override
	public Boolean exists(String key) {
		return call(() -> jedis.exists(key));
	}

	@Override
	public Long del(String... keys) {
		// The varargs array is passed through as the same array, and one record covers all the
		// keys.
		return call(() -> jedis.del(keys));
	}

	@Override
	public Long unlink(String... keys) {
		return call(() -> jedis.unlink(keys));
	}

	@Override
	public Long expire(String key, long seconds) {
		return call(() -> jedis.expire(key, seconds));
	}

	@Override
	public List<String> mget(String... keys) {
		return call(() -> jedis.mget(keys));
	}

	@Override
	public String setex(String key, long seconds, String value) {
		return call(() -> jedis.setex(key, seconds, value));
	}

	@Override
	public String mset(String... keysvalues) {
		// keysvalues alternates key and value, and the whole batch is one command and one record.
		return call(() -> jedis.mset(keysvalues));
	}

	@Override
	public Long decrBy(String key, long decrement) {
		return call(() -> jedis.decrBy(key, decrement));
	}

	@Override
	public Long decr(String key) {
		return call(() -> jedis.decr(key));
	}

	@Override
	public Long incrBy(String key, long increment) {
		return call(() -> jedis.incrBy(key, increment));
	}

	@Override
	public Long incr(String key) {
		return call(() -> jedis.incr(key));
	}

	@Override
	public Long hset(String key, String field, String value) {
		return call(() -> jedis.hset(key, field, value));
	}

	@Override
	public String hget(String key, String field) {
		return call(() -> jedis.hget(key, field));
	}

	@Override
	public String hmset(String key, Map<String, String> hash) {
		return call(() -> jedis.hmset(key, hash));
	}

	@Override
	public List<String> hmget(String key, String... fields) {
		return call(() -> jedis.hmget(key, fields));
	}

	@Override
	public Long hincrBy(String key, String field, long value) {
		return call(() -> jedis.hincrBy(key, field, value));
	}

	@Override
	public Long hdel(String key, String... fields) {
		return call(() -> jedis.hdel(key, fields));
	}

	@Override
	public Long hlen(String key) {
		return call(() -> jedis.hlen(key));
	}

	@Override
	public Map<String, String> hgetAll(String key) {
		return call(() -> jedis.hgetAll(key));
	}

	@Override
	public Long rpush(String key, String... strings) {
		return call(() -> jedis.rpush(key, strings));
	}

	@Override
	public Long rpushx(String key, String... strings) {
		return call(() -> jedis.rpushx(key, strings));
	}

	@Override
	public Long llen(String key) {
		return call(() -> jedis.llen(key));
	}

	@Override
	public List<String> lrange(String key, long start, long stop) {
		return call(() -> jedis.lrange(key, start, stop));
	}

	@Override
	public String ltrim(String key, long start, long stop) {
		return call(() -> jedis.ltrim(key, start, stop));
	}

	@Override
	public String lindex(String key, long index) {
		return call(() -> jedis.lindex(key, index));
	}

	@Override
	public String lset(String key, long index, String value) {
		return call(() -> jedis.lset(key, index, value));
	}

	@Override
	public Long lrem(String key, long count, String value) {
		return call(() -> jedis.lrem(key, count, value));
	}

	@Override
	public String lpop(String key) {
		return call(() -> jedis.lpop(key));
	}

	@Override
	public List<String> lpop(String key, int count) {
		// Overloads with a count are overridden separately; each delegates to its own counterpart
		// on the pooled connection.
		return call(() -> jedis.lpop(key, count));
	}

	@Override
	public Long lpos(String key, String element, LPosParams params) {
		return call(() -> jedis.lpos(key, element, params));
	}

	@Override
	public String rpop(String key) {
		return call(() -> jedis.rpop(key));
	}

	@Override
	public List<String> rpop(String key, int count) {
		return call(() -> jedis.rpop(key, count));
	}

	@Override
	public Long sadd(String key, String... members) {
		return call(() -> jedis.sadd(key, members));
	}

	@Override
	public Set<String> smembers(String key) {
		return call(() -> jedis.smembers(key));
	}

	@Override
	public Long srem(String key, String... members) {
		return call(() -> jedis.srem(key, members));
	}

	@Override
	public Set<String> spop(String key, long count) {
		// With a count, several members are removed in one command and counted as a single record.
		return call(() -> jedis.spop(key, count));
	}

	@Override
	public Long scard(String key) {
		return call(() -> jedis.scard(key));
	}

	@Override
	public Boolean sismember(String key, String member) {
		return call(() -> jedis.sismember(key, member));
	}

	@Override
	public Long zadd(String key, double score, String member) {
		return call(() -> jedis.zadd(key, score, member));
	}

	@Override
	public Long zadd(String key, Map<String, Double> scoreMembers) {
		return call(() -> jedis.zadd(key, scoreMembers));
	}

	@Override
	public Set<String> zrange(String key, long start, long stop) {
		return call(() -> jedis.zrange(key, start, stop));
	}

	@Override
	public Long zrem(String key, String... members) {
		return call(() -> jedis.zrem(key, members));
	}

	@Override
	public Double zincrby(String key, double increment, String member) {
		return call(() -> jedis.zincrby(key, increment, member));
	}

	@Override
	public Set<String> zrevrange(String key, long start, long stop) {
		return call(() -> jedis.zrevrange(key, start, stop));
	}

	@Override
	public Set<Tuple> zrangeWithScores(String key, long start, long stop) {
		return call(() -> jedis.zrangeWithScores(key, start, stop));
	}

	@Override
	public Set<Tuple> zrevrangeWithScores(String key, long start, long stop) {
		return call(() -> jedis.zrevrangeWithScores(key, start, stop));
	}

	@Override
	public Long zcard(String key) {
		return call(() -> jedis.zcard(key));
	}

	@Override
	public Double zscore(String key, String member) {
		return call(() -> jedis.zscore(key, member));
	}

	@Override
	public Tuple zpopmax(String key) {
		return call(() -> jedis.zpopmax(key));
	}

	@Override
	public Set<Tuple> zpopmax(String key, int count) {
		return call(() -> jedis.zpopmax(key, count));
	}

	@Override
	public Tuple zpopmin(String key) {
		return call(() -> jedis.zpopmin(key));
	}

	@Override
	public Set<Tuple> zpopmin(String key, int count) {
		return call(() -> jedis.zpopmin(key, count));
	}

	@Override
	public Long zcount(String key, double min, double max) {
		return call(() -> jedis.zcount(key, min, max));
	}

	@Override
	public Long zremrangeByRank(String key, long start, long stop) {
		return call(() -> jedis.zremrangeByRank(key, start, stop));
	}

	@Override
	public Long zremrangeByScore(String key, double min, double max) {
		return call(() -> jedis.zremrangeByScore(key, min, max));
	}

	@Override
	public String getrange(String key, long startOffset, long endOffset) {
		return call(() -> jedis.getrange(key, startOffset, endOffset));
	}

	@Override
	public Object evalsha(String sha1, int keyCount, String... params) {
		// The script's whole run on the server is timed as a single command.
		return call(() -> jedis.evalsha(sha1, keyCount, params));
	}

	@Override
	public String scriptLoad(String script) {
		// Loading a script is timed like any other command; evalsha later refers to the returned
		// hash.
		return call(() -> jedis.scriptLoad(script));
	}

	@Override
	public ScanResult<Map.Entry<String, String>> hscan(String key, String cursor) {
		// Each page of a scan is a separate command and so a separate record; looping on the
		// cursor is left to the caller.
		return call(() -> jedis.hscan(key, cursor));
	}

	@Override
	public ScanResult<Map.Entry<String, String>> hscan(String key, String cursor, ScanParams params) {
		return call(() -> jedis.hscan(key, cursor, params));
	}

	@Override
	public ScanResult<String> sscan(String key, String cursor) {
		return call(() -> jedis.sscan(key, cursor));
	}

	@Override
	public ScanResult<String> sscan(String key, String cursor, ScanParams params) {
		return call(() -> jedis.sscan(key, cursor, params));
	}

	@Override
	public ScanResult<Tuple> zscan(String key, String cursor) {
		return call(() -> jedis.zscan(key, cursor));
	}

	@Override
	public ScanResult<Tuple> zscan(String key, String cursor, ScanParams params) {
		return call(() -> jedis.zscan(key, cursor, params));
	}

	@Override
	public StreamEntryID xadd(String key, StreamEntryID id, Map<String, String> hash) {
		return call(() -> jedis.xadd(key, id, hash));
	}

	@Override
	public StreamEntryID xadd(String key, StreamEntryID id, Map<String, String> hash, long maxLen, boolean approximateLength) {
		// maxLen with approximateLength lets the server trim the stream loosely in the same
		// command, which is still one record.
		return call(() -> jedis.xadd(key, id, hash, maxLen, approximateLength));
	}

	@Override
	public Long xlen(String key) {
		return call(() -> jedis.xlen(key));
	}

	@Override
	public List<StreamEntry> xrange(String key, StreamEntryID start, StreamEntryID end, int count) {
		return call(() -> jedis.xrange(key, start, end, count));
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Map.Entry<String, List<StreamEntry>>> xread(int count, long block, Map.Entry<String, StreamEntryID>... streams) {
		return call(() -> jedis.xread(count, block, streams));
	}

	@Override
	public long xack(String key, String group, StreamEntryID... ids) {
		// The override returns a primitive long, so the boxed value from call is unboxed on
		// return.
		return call(() -> jedis.xack(key, group, ids));
	}

	@Override
	public String xgroupCreate(String key, String groupname, StreamEntryID id, boolean makeStream) {
		return call(() -> jedis.xgroupCreate(key, groupname, id, makeStream));
	}

	@Override
	public long xgroupDestroy(String key, String groupname) {
		return call(() -> jedis.xgroupDestroy(key, groupname));
	}

	@Override
	public Long xgroupDelConsumer(String key, String groupname, String consumername) {
		return call(() -> jedis.xgroupDelConsumer(key, groupname, consumername));
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Map.Entry<String, List<StreamEntry>>> xreadGroup(String groupname, String consumer, int count, long block, boolean noAck, Map.Entry<String, StreamEntryID>... streams) {
		return call(() -> jedis.xreadGroup(groupname, consumer, count, block, noAck, streams));
	}

	@Override
	public List<StreamPendingEntry> xpending(String key, String groupname, StreamEntryID start, StreamEntryID end, int count, String consumername) {
		return call(() -> jedis.xpending(key, groupname, start, end, count, consumername));
	}

	@Override
	public List<StreamEntry> xclaim(String key, String group, String consumername, long minIdleTime, long newIdleTime, int retries, boolean force, StreamEntryID... ids) {
		// All claim options are forwarded in order, and the ids array is passed through unchanged.
		return call(() -> jedis.xclaim(key, group, consumername, minIdleTime, newIdleTime, retries, force, ids));
	}

	@Override
	public String set(byte[] key, byte[] value) {
		// The byte[] overloads are distinct Java methods from the String ones, so each needs its
		// own override to be timed.
		return call(() -> jedis.set(key, value));
	}

	@Override
	public byte[] get(byte[] key) {
		return call(() -> jedis.get(key));
	}

	@Override
	public String setex(byte[] key, long seconds, byte[] value) {
		return call(() -> jedis.setex(key, seconds, value));
	}

	@Override
	public String mset(byte[]... keysvalues) {
		return call(() -> jedis.mset(keysvalues));
	}

	@Override
	public Long hset(byte[] key, byte[] field, byte[] value) {
		return call(() -> jedis.hset(key, field, value));
	}

	@Override
	public byte[] hget(byte[] key, byte[] field) {
		return call(() -> jedis.hget(key, field));
	}

	@Override
	public Long hincrBy(byte[] key, byte[] field, long value) {
		return call(() -> jedis.hincrBy(key, field, value));
	}

	@Override
	public Map<byte[], byte[]> hgetAll(byte[] key) {
		return call(() -> jedis.hgetAll(key));
	}

	@Override
	public byte[] getrange(byte[] key, long startOffset, long endOffset) {
		// Offsets are inclusive and may be negative to count from the end of the value, as in the
		// Redis GETRANGE command.
		return call(() -> jedis.getrange(key, startOffset, endOffset));
	}
}
