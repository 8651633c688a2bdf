/*
 * Declares the Redis operations that the typed wrappers run against one node, grouped by value
 * type: strings and counters, hashes, sets, sorted sets, lists, streams with consumer groups, and
 * Lua scripts. Callers such as RedisSet and RedisSortedSet first pick a node with getNode(key) and
 * then pass key.getComputedKey(), so each method receives the key in the form the wrappers
 * computed. Each method reports failure as a CacheException. The scan methods return a ScanResult
 * holding one batch plus the cursor for the next call, and the iterator classes in RedisSet and
 * RedisSortedSet pass that cursor back in as oldCursor on their next request.
 */
package com.zoho.iam.cache.redis;

import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.entity.ScanResult;
import com.zoho.iam.cache.entity.redis.RedisStreamEntry;
import redis.clients.jedis.StreamEntry;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.StreamPendingEntry;
import redis.clients.jedis.Tuple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface defines the respective redis methods which mostly resembles to cache native methods.
 *
 * but this interface acts as a mediator bridge between cache and native methods
 *
 * Note: the wherever exception thrown is to be considered and actual implementation over mediator methods should always throw {@link com.zoho.iam.cache.CacheException} exception.
 */
public interface RedisNode
{
	/**
	 * The method removes the specified keys. A key is ignored if it does not exist.
	 * Also the value of the key should be of Strings binary-safe datatype
	 * Signle slot based single key
	 * @param key The key itself need not to be hashed and the hashing is taken care while calling this method
	 * @return true on success and false if the key does not exist already, else exception will be thrown
	 */
	public boolean del(String... key) throws CacheException;
	
	/**
	 * The method removes the specified keys asynchronously and it is faster then del.<br>.
	 * @param key The key itself need not to be hashed and the hashing is taken care while calling this method
	 * @return true on success and false if the key does not exist already, else exception will be thrown
	 */
	public boolean unlink(String... key) throws CacheException;
	
	/**
	 * Checks if the given key exists. The value of the key should be of Strings binary-safe datatype.<br>
	 * Single slot based single key
	 * @param key The key itself need not to be hashed and the hashing is taken care while calling this method
	 * @return true if the key exists and false if the key does not exists
	 * @throws CacheException
	 */
	public boolean exists(String key) throws CacheException;

	/**
	 * Sets the expiry time in seconds for this key specified. After the timeout has expired, the key will automatically be deleted.
	 * 
	 * Single slot based single key - STRING
	 * 
	 * @param key the key
	 * @param seconds in int
	 * @return true if succeeded and false if the key already exists else exception will be thrown
	 */
	public boolean setex(String key, int seconds) throws CacheException;
	
	/**
	 * The method returns the value associated with the specified key. If the key does not exists it return null else any exception will be thrown.<br>
	 * single key receiving operation and thus the read is applied to nearest member.<br>
	 * Signle slot based single key - STRING
	 * @param key
	 * @return the value on success and otherwise null
	 */
	public String get(String key) throws CacheException;

	/**
	 * The method returns the value as bytes associated with the specified key. If the key does not exists it return null else any exception will be thrown.<br>
	 * single key receiving operation and thus the read is applied to nearest member.<br>
	 * Signle slot based single key - STRING
	 * @param key
	 * @return the value on success and otherwise null
	 */
	public byte[] get(byte[] key) throws CacheException;
	
	/**
	 * Returns the substring of the string value stored at ‘key’, determined by the offsets ‘start’ and ‘end’ (both are inclusive). The negative offsets can be used to provide offsets starting from the end of the string, where -1 means the last character, -2 the penultimate and so forth. Any invalid ranges specified, or string is empty result in returning empty string. Also return empty string if key does not exists<br>
	 * Signle slot based single key - STRING
	 * @param key
	 * @param start int or long start point as per defined by redis
	 * @param end int or long end point as per defined by redis
	 * @return substring on success and otherwise null or empty string
	 */
	public String getRange(String key, long start, long end) throws CacheException;
	
	/**
	 * Returns the substring of the string value stored at ‘key’, determined by the offsets ‘start’ and ‘end’ (both are inclusive). The negative offsets can be used to provide offsets starting from the end of the string, where -1 means the last character, -2 the penultimate and so forth. Any invalid ranges specified, or string is empty result in returning empty string. Also return empty string if key does not exists<br>
	 * Signle slot based single key - STRING
	 * @param key
	 * @param start int or long start point as per defined by redis
	 * @param end int or long end point as per defined by redis
	 * @return substring on success and otherwise null or empty string
	 */
	public byte[] getRange(byte[] key, long start, long end) throws CacheException;
	
	/**
	 * Returns the values of all specified keys, O(N) where N is the number of keys to query and thus used sparingly.<br>
	 * invalid key return null.<br>
	 * Multi slot key operation, where a single slot with duplicate key will be executed as a set and thus duplicate key require multi key implementation
	 * @param keys List of Keys
	 * @return List of Key-Values or empty on failure or exception will be thrown.
	 */
	public Map<String, String> mget(List<String> keys) throws CacheException;
	
	/**
	 * The method sets the given value as the value of the key.
	 * Also the key and value should be of Strings binary-safe datatype
	 * single slot based single key with no expiry
	 * @param key
	 * @param value
	 * @return true if the operation succeeds otherwise exception will be thrown
	 */
	public boolean set(String key, String value) throws CacheException;
	
	/**
	 * The method sets the given value as the value of the key.
	 * Also the key should be of Strings binary-safe datatype, value is byte[] that can be of any binary data
	 * single slot based single key with no expiry
	 * @param key
	 * @param value byte[] of value
	 * @return true if the operation succeeds
	 */
	public boolean set(String key, byte[] value) throws CacheException;

	/**
	 * The method sets the given value as the value of the key.
	 * Also the key should be of Strings binary-safe datatype, value is byte[] that can be of any binary data
	 * single slot based single key and with expiry in seconds
	 * @param key
	 * @param value byte[] of value
	 * @param seconds expiry in seconds
	 * @return true if the operation succeeds on success
	 */
	public boolean set(String key, byte[] value, int seconds) throws CacheException;
	
	/**
	 * The method sets the given value as the value of the key.
	 * Also the key and value should be of Strings binary-safe datatype
	 * single slot based single key and with expiry in seconds
	 * @param key
	 * @param value
	 * @param seconds expiry in seconds
	 * @return true if the operation succeeds else exception will be thrown
	 */
	public boolean set(String key, String value, int seconds) throws CacheException;
	
	/**
	 * Set the respective keys to respective values. MSET will replace old values with new values.<br>
	 * Multi slot based multi key operation
	 * @param keysValues if null key or values, it will be replaced as empty string
	 * @return true if the operation succeeds
	 */
	public boolean mset(HashMap<String, String> keysValues) throws CacheException;

	/**
	 * Byte form of mset: sets each raw key to its raw value in one MSET.
	 */
	public boolean mset(Map<byte[], byte[]> keysValues) throws CacheException;
	
	/**
	 * Increments the number stored at key by one. The value of key is of Strings binary-safe datatype. This method assumes that the given key value is of number (Integer, Long, Double)
	 * and if the value is not a number, exception will be thrown<br>
	 * Single slot based single number key
	 * @param key
	 * @return On success, new incremented value returns or exception will be thrown.
	 */
	public long incr(String key) throws CacheException;
	
	/**
	 * Increments the number stored at key by increment. The value of key is of Strings binary-safe datatype. This method assumes that the given key value is of number (Integer, Long, Double)
	 * and if the value is not a number, exception will be thrown<br>
	 * Single slot based single number key
	 * @param key
	 * @param increment
	 * @return On success, new incremented value returns or exception will be thrown.
	 */
	public long incrBy(String key, long increment) throws CacheException;
	
	/**
	 * Decrements the number stored at key by one. The value of key is of Strings binary-safe datatype. This method assumes that the given key value is of number (Integer, Long, Double)
	 * and if the value is not a number, exception will be thrown<br>
	 * Single slot based single number key
	 * @param key
	 * @return On success, new deducted value returns or exception will be thrown.
	 */
	public long decr(String key) throws CacheException;
	
	/**
	 * Decrements the number stored at key by decrement. The value of key is of Strings binary-safe datatype. This method assumes that the given key value is of number (Integer, Long, Double)
	 * and if the value is not a number, exception will be thrown<br>
	 * Single slot based single number key
	 * @param key
	 * @param decrement
	 * @return On success, new deducted value returns or exception will be thrown.
	 */
	public long decrBy(String key, long decrement) throws CacheException;
	
	/**
	 * Get value of the hash field corresponding to key. The value of key is of Strings binary-safe datatype <br>
	 * Single slot based single key - HASHKEY
	 * @param key
	 * @param field
	 * @return value on success other wise null or exception will be thrown
	 */
	public String hget(String key, String field) throws CacheException;
	
	/**
	 * Get value of the hash field corresponding to key. Both the key and field are of Strings binary-safe datatype and the value byte[]<br>
	 * Single slot based single key - HASHKEY
	 * @param key
	 * @param field
	 * @return value on success other wise null or exception will be thrown
	 */
	public byte[] hget(byte[] key, byte[] field) throws CacheException;
	
	/**
	 * the method provides a mechanism for bulk retrieve of field values for the given key.
	 * The key is always single key based single slot based and thus need not consider duplication of key.<br>
	 * Single slot based single key - HASHKEY
	 * @param key the key is raw without hashing
	 * @param fields non-empty - list of fieldnames
	 * @return the hash map of Key-Value if the key and fields exist otherwise returns null
	 */
	public Map<String, String> hmget(String key, List<String> fields) throws CacheException;
	
	/**
	 * Returns all fields and values of the hash stored at key. In the returned value, every field name is followed by its value, so the length of the reply is twice the size of the hash. This method retrieves the entire hash set in a single call.
	 * It is more efficient to retrieve all fields and their values with `hmget` or `hscan` if only specific fields need to be retrieved. Under some conditions (not here), all field-value pairs might be modified in order to save memory (by ziplist or dictionary. But retrieved values always gets real value). <br>
	 * Single slot based single key - HASHKEY
	 * @param key
	 * @return Key-Value pairs on success else an empty on failure.
	 * @throws CacheException
	 */
	public Map<String, String> hgetall(String key) throws CacheException;
	
	/**
	 * Removes the specified fields from the hash stored at key. This method does nothing if no such field exists.<br>
	 * Single slot based single key - HASHKEY
	 * @param key
	 * @return true on success or exception will be thrown.
	 * @throws CacheException
	 */
	public boolean hdel(String key, String... fields) throws CacheException;
	
	/**
	 * Returns all fields and values of the hash stored at key. In the returned value, every field name is followed by its value, so the length of the reply is twice the size of the hash. This method retrieves the entire hash set in a single call.
	 * It is more efficient to retrieve all fields and their values with `hmget` or `hscan` if only specific fields need to be retrieved. Under some conditions (not here), all field-value pairs might be modified in order to save memory (by ziplist or dictionary. But retrieved values always gets real value). <br>
	 * Single slot based single key - HASHKEY - all type of binary value
	 * @param key
	 * @return Key-Value pairs on success else an empty on failure.
	 * @throws CacheException
	 */
	public Map<String, byte[]> hgetall(byte[] key) throws CacheException;
	
	/**
	 * Incrementally iterates the Hash entries associated by the given key. Use {@link ScanResult#getResult()} to get the result to process and 
	 * {@link ScanResult#getCursor()} to get the next cursor for the next iteration ({@link ScanResult#isCompleteIteration()} after the last)<br>
	 * Single slot based single key - HASHKEY
	 * @param key single key
	 * @param cursor at a time it return approximately 10 default values but sometimes exact number and use the cursor to iterate next time to fetch next set.
	 * @return the result of scanned key-values and the new cursor for next iteration
	 * @throws CacheException exception on failure.
	 */
	public ScanResult<Map.Entry<String, String>> hscan(String key, String cursor) throws CacheException;
	
	/**
	 * Incrementally iterates the Hash entries associated by the given key. Use {@link ScanResult#getResult()} to get the result to process and 
	 * {@link ScanResult#getCursor()} to get the next cursor for the next iteration ({@link ScanResult#isCompleteIteration()} after the last)<br>
	 * Single slot based single key - HASHKEY
	 * @param key single key
	 * @param cursor at a time it return approximately 10 default values but sometimes exact number and use the cursor to iterate next time to fetch next set.
	 * @return the result of scanned key-values and the new cursor for next iteration
	 * @throws CacheException exception on failure.
	 */
	public ScanResult<Map.Entry<String, String>> hscan(String key, String cursor, int count, String matchPattern) throws CacheException;
	
	
	/**
	 * Sets the specified fields to their respective values in the hash stored at key. It replaces a new field on duplicate field
	 * The key and the respective value should be of strings binary-safe datatype
	 * Single slot based single key - HASHKEY
	 * @param key 
	 * @param field
	 * @param value
	 * @return Boolean True on field and value creation and false on field and value updation else exception will be thrown.
	 * @throws CacheException
	 */
	public boolean hset(String key, String field, String value) throws CacheException;
	
	/**
	 * Sets the specified fields to their respective values in the hash stored at key. It replaces a new field on duplicate field
	 * The key, field and the respective value should be of strings bytes-safe datatype
	 * Single slot based single key - HASHKEY
	 * @param key
	 * @param field
	 * @param value
	 * @return Boolean True on field and value creation and false on field and value updation else exception will be thrown.
	 * @throws CacheException
	 */
	public boolean hset(byte[] key, byte[] field, byte[] value) throws CacheException;
	
	/**
	 * Bulk operation of hset for setting the hash of fields and their respective value for the given key. It replaces a new field on duplicate field.
	 * The field and values are of strings byte-safe datatype
	 * Single slot based single key - HASHKEY 
	 * @param key
	 * @param hash non empty Field Value pairs hash
	 * @return true on field and value creation and updation else exception will be thrown.
	 * @throws CacheException
	 */
	public boolean hmset(String key, HashMap<String, String> hash) throws CacheException;
	
	/**
	 * Returns the number of fields contained in the hash stored at key// bulk opeartion
	 * Single slot based single key - HASHKEY 
	 * @param key
	 * @return 0 if the key not exist and a number/count, if it exists or exception will be thrown
	 */
	public long hlen(String key) throws CacheException;

	/**
	 * Returns the number after incremented based on increment value, if the value for this field was not of number type then it throws an exception
	 * @param key
	 * @param field
	 * @param increment
	 * @return 
	 */
	public long hincrby(byte[] key, byte[] field, long increment) throws CacheException;
	
	/**
	 * The method increments number resides in the given hash field by the given number increment unit(default 1).
	 * if the field does not exist the number get incremented by 1 <br>
	 * Single slot based single key - HASHKEY 
	 * @param key
	 * @param field the number resides field with Hashkey
	 * @return increased or value and if for some reason the increment is not success, an exception will be thrown
	 */
 	public long hincrby(String key, String field, long increment) throws CacheException;
 	
 	/**
 	 * The method retrieves the set of values contained to the Set key stored in the redis server.If the key does not exist any values then the returning set would be empty set. <br>
 	 * Single slot based single key - SET 
 	 * @param key
 	 * @return Set of values or empty if it sees an exception on retrieve or exception will be trhown if the response is not a set, but an exception from redis server.
 	 * @throws CacheException
 	 */
 	public Set<String> smembers(String key) throws CacheException;
 	
 	/**
 	 * Add the members to the set key to the store.
 	 * The duplicate members are not added, as this is designed to store set
 	 * @param key 
 	 * @param members
 	 * @return True on all members added to the set sucessfully and false on the members added is lesser than member passed, which means duplicate exists
 	 * @throws CacheException
 	 */
 	public boolean sadd(String key, String... members) throws CacheException;
 	
 	/**
 	 * Add the members to the set key to the store with expiry in seconds.
 	 * The duplicate members are not added, as this is designed to store set
 	 * @param key 
 	 * @param members
 	 * @return True on all members added to the set sucessfully and false on the members added is lesser than member passed, which means duplicate exists
 	 * @throws CacheException
 	 */
 	public boolean sadd(String key, int sec, String... members) throws CacheException;
 	
 	/**
 	 * Remove the members from the set of key
 	 * @param key
 	 * @param members
 	 * @return true on all members removed and false if all member not removed else any exception relates to redis raised
 	 * @throws CacheException
 	 */
 	public boolean srem(String key, String... members) throws CacheException;
 	
 	/**
 	 * the method retrieves the count of members member inside the set 
 	 * @param key
 	 * @return
 	 */
 	public Long scard(String key) throws CacheException;
 	
 	
 	/**
 	 * Pops up to count members from the set at key and returns them. RedisSet.fetchAndRemove(key)
 	 * calls this with count 1 and treats a null result and an empty set the same way, as nothing
 	 * popped, returning null. An implementation may therefore answer a missing or empty key either
 	 * way without breaking that caller. RedisSet.fetchAndRemove(key, count) passes the result
 	 * through unchanged.
 	 */
 	public Set<String> spop(String key,int count) throws CacheException;
 	
 	/**
 	 * Verify a given member belongs to the given set or not 
 	 * @param key key name of the set
 	 * @param member that need to be checked
 	 * @return true on member present and false on member not present
 	 * @throws CacheException
 	 */
 	public boolean sismember(String key, String member) throws CacheException;
 	
 	/**
 	 * Use {@link ScanResult#getResult()} to get the result to process and 
 	 * {@link ScanResult#getCursor()} to get the next cursor for the next iteration ({@link ScanResult#isCompleteIteration()} after the last)<br>
 	 * Single slot based single key - SET data type
 	 * @param key set type key 
 	 * @param cursor non empty first time, pass "0" after it pass cursor from result
 	 * @return a scanResult, which contains collection of record and its new coresponding cursor
 	 * @throws CacheException exception on failure.
 	 */
 	public ScanResult<String> sscan(String key, String cursor) throws CacheException;
 	
 	/**
 	 * Use {@link ScanResult#getResult()} to get the result to process and 
 	 * {@link ScanResult#getCursor()} to get the next cursor for the next iteration ({@link ScanResult#isCompleteIteration()} after the last)<br>
 	 * Single slot based single key - SET data type
 	 * @param key set type key 
 	 * @param cursor non empty first time, pass "0" after it pass cursor from result
 	 * @return a scanResult, which contains collection of record and its new coresponding cursor
 	 * @throws CacheException exception on failure.
 	 */
 	public ScanResult<String> sscan(String key, String cursor, int count, String matchPattern) throws CacheException;
 	
 	/**
 	 * the method stores a member with the respective score specified into the given key
 	 * @param key sorted set name key
 	 * @param score score to store against the member
 	 * @param member bind a score with the member and store
 	 * @return 0 on failure this includes cache failure to maintain set, 1 on sucessful add/update of score with the member 
 	 * @throws CacheException
 	 */
 	public long zadd(String key, Double score, String member) throws CacheException;
 	
 	/**
 	 * the method stores all the given members with the respective score specified into the given key
 	 * @param key sorted set name key
 	 * @param scoreMembers map of members to score - mapping of member with its score for a given key
 	 * @return 0 on failure this includes cache failure to maintain set, 1 on sucessful add/update of score with the member 
 	 * @throws CacheException
 	 */
 	public long zadd(String key, Map<String, Double> scoreMembers) throws CacheException;
 	
 	/**
 	 * the method is used to fetch the score for a given member and the score is a double value
 	 * @param key sorted set name key
 	 * @param member non null member
 	 * @return null if the member not exist or the score of the member and on failure exception will be thrown
 	 * @throws CacheException
 	 */
 	public Double zscore(String key, String member) throws CacheException;
 	
 	/**
 	 * the method is used to fetch a range of sorted set items to the given key .<br>
 	 * Single slot based single key - SORTEDSET data type
 	 * @param key sorted set name key
 	 * @param start start the starting index of the records to fetch and starting from 0 
 	 * @param end the end index of the records to fetch 
 	 * @return Set of string result from the resultset or exception would be thrown on type of value is differ from the set
 	 * @throws CacheException
 	 */
 	public Set<String> zrange(String key, long start, long end) throws CacheException;
 	
 	/**
 	 * the method is used to fetch a range of sorted set items present to the key in reverse order based on the score, i.e. high score to low score.<br>
 	 * Single slot based single key - SORTEDSET data type
 	 * @param key sorted set name key
 	 * @param start int start index - 0 based indexing
 	 * @param end int end index - 0 based indexing 
 	 * @return Set of string or empty set if no result available and if the value is not of set type an exception will be thrown
 	 * @throws CacheException
 	 */
 	public Set<String> zrevrange(String key, long start, long end) throws CacheException;
 	
 	/**
 	 * Returns the members in the rank window start..end of the sorted set together with their
 	 * scores as Tuple values, the scored counterpart of zrange.
 	 * RedisSortedSet.getMultiValuesWithScore forwards its start and stop unchanged, so the same
 	 * 0-based ranks apply; as with zrange, 0 and 2 select the three lowest-ranked members. The
 	 * result is a Set, so any ordering the caller sees depends on the Set type the implementation
 	 * returns.
 	 */
 	public Set<Tuple> zrangewithscore(String key, long start, long end) throws CacheException;

 	/**
 	 * Same as zrangewithscore, but ranks are counted from the highest score down, matching
 	 * zrevrange. RedisSortedSet.getMultiValuesWithScoreInReverse forwards to it, so start 0 and
 	 * end 0 yield just the top-scored member with its score.
 	 */
 	public Set<Tuple> zrevrangewithscore(String key, long start, long end) throws CacheException;
 	
 	/**
 	 * Use {@link ScanResult#getResult()} to get the result to process and 
 	 * {@link ScanResult#getCursor()} to get the next cursor for the next iteration ({@link ScanResult#isCompleteIteration()} after the last)<br>
 	 * Single slot based single key - SORTEDSET data type
 	 * @param key sorted type key 
 	 * @param cursor non empty first time, pass "0" after it pass cursor from result
 	 * @return a scanResult, which contains collection of record and its new coresponding cursor<br>
 	 * @throws CacheException exception on failure
 	 */
 	public ScanResult<Tuple> zscan(String key, String cursor) throws CacheException;
 	
 	/**
 	 * Use {@link ScanResult#getResult()} to get the result to process and 
 	 * {@link ScanResult#getCursor()} to get the next cursor for the next iteration ({@link ScanResult#isCompleteIteration()} after the last)<br>
 	 * Single slot based single key - SORTEDSET data type
 	 * @param key sorted type key 
 	 * @param cursor non empty first time, pass "0" after it pass cursor from result
 	 * @return a scanResult, which contains collection of record and its new coresponding cursor<br>
 	 * @throws CacheException exception on failure
 	 */
 	public ScanResult<Tuple> zscan(String key, String cursor, int count, String matchPattern) throws CacheException;
 	
 	/**
 	 * Increments the score of member in the sorted set stored at key by increment. Valu eof the key should be of binary safe and increase number if create previously<br>
 	 * Single slot based single key - SORTEDSET data type
 	 * @param key key of typ sorted set
 	 * @param increment
 	 * @param member
 	 * @return new incremented value on success, otherwise fails or exceptions will be thrown.
 	 * @throws CacheException
 	 */
 	public Double zincrby(String key, String member, double increment) throws CacheException;
 	
 	/**
 	 * Returns the number of elements in the sorted set stored at key with a score between min and max score. O(log(N)) time complexity
 	 * Single slot based single key - SORTEDSET data type
 	 * @param key
 	 * @param min double minimum score range value from which the count needs to be fetched
 	 * @param max double maximum score range value from which the count needs to be fetched 
 	 * @return long size return count or failures will occur and exception will be thrown
 	 * @throws CacheException
 	 */
 	public long zcount(String key, double min, double max) throws CacheException;
 	
 	/**
 	 * Returns the sorted set cardinality (number of elements) of the sorted set stored at key. O(1)
 	 * Single slot based single key - SORTEDSET data type
 	 * @param key
 	 * @return long
 	 * @throws CacheException exception on failure
 	 */
 	public long zcard(String key) throws CacheException;
 	
 	/**
 	 * By default it will fetch a single score from redis db and then delete it
 	 * Tuple returns the parsed scoremember of score and member. O(log(n)).<br>
 	 * Single slot based single key - SORTEDSET data type
 	 * @param key sorted set key
 	 * @return Max score member
 	 * @throws CacheException exception on failure
 	 */
 	public Tuple zpopmax(String key) throws CacheException;
 	
 	/**
 	 * By default it will fetch score from redis db and then delete it.<br>
 	 * Tuples return the parsed scoremember of scores and members. O(log(n)).<br>
 	 * Single slot based single key - SORTEDSET data type
	 * @param key sorted set key
	 * @param count int - number of items to return
	 * @return Max score member
	 * @throws CacheException exception on failure
	 */
 	public Set<Tuple> zpopmax(String key, int count) throws CacheException;
 	
 	/**
 	 * By default it will fetch a single score from redis db and then delete it
 	 * Tuple returns the parsed scoremember of score and member. O(log(n)).<br>
 	 * Single slot based single key - SORTEDSET data type
	 * @param key sorted set key
	 * @return Min score member
	 * @throws CacheException exception on failure
 	 */
 	public Tuple zpopmin(String key) throws CacheException;
 	
 	/**
 	 * By default it will fetch score from redis db and then delete it
 	 * Tuple returns the parsed scoremember of score and member. O(log(n)).<br>
 	 * Single slot based single key - SORTEDSET data type
 	 * @param key sorted set key
 	 * @param count int - number of items to return
 	 * @return Min score members.
 	 * @throws CacheException exception on failure
 	 */
 	
 	public Set<Tuple> zpopmin(String key, int count) throws CacheException;
 	
 	/**
 	 * Removes the specified members from the sorted set stored at key. Non existing members are ignored.An error is returned when key exists and does not hold a sorted set. O(1)
 	 * @param key
 	 * @param members
 	 * @return count of removed members or exception will be thrown
 	 */
 	public long zrem(String key, String... members) throws CacheException;

 	/**
 	 * Removes all elements in the sorted set stored at key with a score between min and max (inclusive). O(log(n)+m) with n being the number of elements in the sorted set and m the number of elements removed by the operation
 	 * @param key
 	 * @param min double minimum score range value from which the deletion needs to occur
 	 * @param max double maximum score range value from which the deletion needs to occur
 	 * @return long size deleted count or exception will be thrown
 	 * @throws CacheException
 	 */
 	public long zrembyscore(String key, double min, double max) throws CacheException;

 	/**
 	 * Removes all elements in the sorted set stored at key with rank between start and stop.
 	 * @param key
 	 * @param start starting rank
 	 * @param stop stoping/ending rank
 	 * @return long size deleted count or exception will be thrown
 	 * @throws CacheException
 	 */
 	public long zrembyrank(String key, long start, long stop) throws CacheException;

 	/**
 	 * Insert all the specified values at the tail of the list stored at key.
 	 * If key does not exist, it is created as empty list before performing the push operation
 	 * Single slot based single key - LIST
 	 * @param key
 	 * @param values
 	 * @return true, If pushed new otherwise exception will be thrown.
 	 */
 	public boolean rpush(String key, String... values) throws CacheException; 
 	
 	/**
 	 * Inserts specified values at the tail of the list stored at key, only if key already exists and holds a list.
 	 * Single slot based single key - LIST
 	 * @param key key of the collection
 	 * @param values string values the collection hold 
 	 * @return true, If pushed new otherwise exception will be thrown.
 	 */
 	public boolean rpushx(String key, String... values) throws CacheException; 
 	
 	/**
 	 * Set the list element at index to the element. 
 	 * This command replaces the old value with new else exception thrown
 	 * Single slot based single key - LIST
 	 * @param key key of the list type
 	 * @param index 0-based index
 	 * @return true, If updated new otherwise exception will be thrown.
 	 */
 	public boolean lset(String key, long index, String value) throws CacheException;
 	
 	/**
 	 * Returns value element in the list stored at key by the index value. If index specifically 0 return first element and if -1 return just 
	 * last element and 1 returns second element so on
 	 * Single slot based single key - LIST
	 * @param key
	 * @param index starting 0
	 * @return A list item or empty on failure or exception will be thrown.
	 */
	public String lindex(String key, long index) throws CacheException;
	
	/**
 	 * Removes and returns the first element of the list stored at key. It returns first value after removing
 	 * Single slot based single key - LIST
	 * @param key
	 * @return List of values or empty on failure or exception will be thrown.
	 */
	public String lpop(String key) throws CacheException;
	
	/**
 	 * Removes and returns the last element of the list stored at key. It returns last value after removing
 	 * Single slot based single key - LIST
	 * @param key key
	 * @return List of values or empty on failure or exception will be thrown.
	 */
	public String rpop(String key) throws CacheException;

	/**
	 * Removes and returns up to count elements from the head of the list (LPOP with count); null
	 * when the key does not exist.
	 */
	public List<String> lpop(String key, int count) throws CacheException;

	/**
	 * Removes and returns up to count elements from the tail of the list (RPOP with count); null
	 * when the key does not exist.
	 */
	public List<String> rpop(String key, int count) throws CacheException;

	/**
	 * Index of the rank-th match of element in the list (LPOS with RANK; 1 is the first match
	 * from the head, -1 the first from the tail), or null when there is no such match.
	 */
	public Long lpos(String key, String element, int rank) throws CacheException;
	
	/**
 	 * Returns the length of the list stored at key. If key does not exist, it is interpreted as an empty list and 0 is returned. An error is returned when the value stored at key is not a list.
 	 * Single slot based single key - LIST
	 * @param key key
	 * @return List of values or empty on failure or exception will be thrown.
	 */
	public long llen(String key) throws CacheException;
	
	/**
 	 * Returns the specified elements of the list stored at key. The offsets start and end are zero-based indexes, with 0 being the first element of the list (the head of the list), 1 being the next element and so on.
 	 * These offsets can also be negative numbers indicating offsets starting at the end of the list. For example, -1 is the last element of the list, -2 the penultimate, and so on.
 	 * Single slot based single key - LIST
	 * @param key key of the list collection
	 * @param start 0th point of the list item from which we need to retrieve. the point point can start from start/head point and if want to end tail point as the end
	 * @param stop point to stop the retrieval. the stop need to be set as -1 to end at the end/tail point 
	 * @return List of values or empty on failure or exception will be thrown.
	 */
	public List<String> lrange(String key, long start, long stop) throws CacheException;

	/**
	 * Removes the first count occurrences of elements equal to value from the list stored at key. If count = 0, all elements that match the specified string are removed. If count > 0, elements equal to value that move from head to tail are considered for deletion till count is reached. If count < 0, elements equal to value that move from tail to head are considered.
 	 * Single slot based single key - LIST
	 * @param key
	 * @param count
	 * @param value
	 * @return
	 */
	public boolean lrem(String key, int count, String value) throws CacheException;
	
	/**
	 * Trim an existing list so that it will contain only the specified range of elements specified. Both start and stop are zero-based indexes, where 0 is the first element of the list (the head), 1 the next element and so on.
 	 * Single slot based single key - LIST
	 * @param key
	 * @param start
	 * @param stop
	 * @return
	 * @throws CacheException
	 */
	public boolean ltrim(String key, long start, long stop) throws CacheException;

	/**
	 * Appends the specified stream entry to the stream at the specified key. If the key does not exist, as a side effect of running this command the key is created with a stream value. The creation of stream's key can be disabled with the NOMKSTREAM option.
	 * An entry is composed of a list of field-value pairs. The field-value pairs are stored in the same order they are given by the user. Commands that read the stream, such as XRANGE or XREAD, are guaranteed to return the fields and values exactly in the same order they were added by XADD.
	 * Note: this command takes care by itself for generating a new ID according to specifications and fields and value is of binary safe data types - string and Object of byteArray
 	 * Single slot based single key - STREAM - XADD
	 * @param key
	 * @param value
	 * @throws CacheException exception on failure
	 */
	public StreamEntryID xadd(String key, Map<String, String> value) throws CacheException;
	
	/**
	 * The only difference from the above method is the id is controlled by the user. Also error is returned if the id provided is smaller than the stream's current last ID
	 * Note: fields and value is of binary safe data types - string and Object of byteArray
	 * @param key
	 * @param id
	 * @param value
	 * @throws CacheException exception on failure
	 */
	public StreamEntryID xadd(String key, Map<String, String> value, StreamEntryID id) throws CacheException;

	/**
	 * It is similar to the above methods but by providing max length it trim streams
	 * @param key
	 * @param value
	 * @param maxlen
	 * @param approximate - true using ~ (approximation) flag which indicate approximate trimming
	 * @throws CacheException exception on failure
	 */
	public StreamEntryID xadd(String key, Map<String, String> value, long maxlen, boolean approximate) throws CacheException;
	
	/**
	 * It is similar to the above methods but by providing max length it trim streams but the id is controlled by the user
	 * @param key
	 * @param value
	 * @param maxlen
	 * @param approximate - true using ~ (approximation) flag which indicate approximate trimming
	 * @throws CacheException exception on failure
	 */
	public StreamEntryID xadd(String key, Map<String, String> value, StreamEntryID id, long maxlen, boolean approximate) throws CacheException;
	
    ///////////////////////////XRANGE//////////////////////////////////////////////
	
	/**
	 * This command return the stream entries matching a given range of IDs. All the entries in the specified range. The range is specified by a minimum and a maximum ID. The order of return is from the smaller to the larger IDs.
	 * Use the special IDs - or + which mean, respectively, the minimum ID possible and the maximum ID possible
	 * Use any startID or endID from {@link StreamEntryID}
	 * @param key
	 * @param start
	 * @param end
	 * @param limit
	 * @return
	 * @throws CacheException exception on failure
	 */
	public List<StreamEntry> xrange(String key, String start, String end, int limit) throws CacheException;
	
	/**
	 * This command return the stream entries matching a given range of IDs only if value for the given id is exist/ use this to update/read latest values from the given stream entry id
	 * Use any startID or endID from {@link StreamEntryID}
	 * @param key
	 * @param id
	 * @return
	 * @throws CacheException exception on failure
	 */
	public StreamEntry xread(String key, StreamEntryID id) throws CacheException;
	
	/**
	 * This command return the stream entries matching a given range of IDs only if value for the given id is exist/ use this to update/read latest values from the given stream entry id
	 * Use any startID or endID from {@link StreamEntryID}
	 * @param key
	 * @param id
	 * @return
	 * @throws CacheException exception on failure
	 */
	public List<StreamEntry> xread(String key, StreamEntryID id, int count) throws CacheException;
	
	/**
	 * This command return the stream entries matching a given range of IDs only if value for the given id is exist/ use this to update/read latest values from the given stream entry id<br>
	 * Redis Streams support a special ID, the $ ID, that means: the ID of the greatest existing entry in the stream. Use this id to read the latest entries from stream
	 * Use any startID or endID from {@link StreamEntryID}
	 * @param key
	 * @param id
	 * @return
	 * @throws CacheException exception on failure
	 */
	public List<StreamEntry> xread(String key, StreamEntryID id, int count, long block) throws CacheException;
	
	/**
	 * This command return the stream entries matching a given range of IDs only if value for the given id is exist/ use this to update/read latest values from the given stream entry id
	 * Use any startID or endID from {@link StreamEntryID}
	 * @param ids stream entry id corresponding to the given key
	 * @return
	 * @throws CacheException exception on failure
	 */
	public List<Map.Entry<String, List<StreamEntry>>> xread(RedisStreamEntry<String, StreamEntryID>... ids) throws CacheException;
	
	/**
	 * This command return the stream entries matching a given range of IDs only if value for the given id is exist/ use this to update/read latest values from the given stream entry id
	 * Use any startID or endID from {@link StreamEntryID}
	 * @param ids stream entry id corresponding to the given key
	 * @return
	 * @throws CacheException exception on failure
	 */
	public List<Map.Entry<String, List<StreamEntry>>> xread(int count, RedisStreamEntry<String, StreamEntryID>... ids) throws CacheException;

	
	/**
	 * This command return the stream entries matching a given range of IDs only if value for the given id is exist/ use this to update/read latest values from the given stream entry id
	 * Use any startID or endID from {@link StreamEntryID}
	 * @param ids stream entry id corresponding to the given key
	 * @return
	 * @throws CacheException exception on failure
	 */
	public List<Map.Entry<String, List<StreamEntry>>> xread(int count, long block, RedisStreamEntry<String, StreamEntryID>... ids) throws CacheException;
	
	/**
	 * Creates a consumer group named groupName on the stream at key and reports the outcome as a
	 * boolean. This overload leaves the starting position and the creation of a missing stream to
	 * the implementation. The three overloads below add an explicit starting StreamEntryID, a
	 * makeStream flag, or both. Redis refuses to create a group whose name already exists on that
	 * key, so code that runs this on every start-up must expect that error case.
	 */
	public boolean xgroupCreate(String key , String groupName) throws CacheException;
	
	/**
	 * id is the position the group starts delivering after, and only entries with larger IDs are
	 * handed to its consumers. Passing the ID of the stream's last entry yields only entries added
	 * later, while the smallest possible ID replays the whole stream to the group.
	 */
	public boolean xgroupCreate(String key , String groupName, StreamEntryID id) throws CacheException;
	
	/**
	 * makeStream chooses whether a missing key is created as an empty stream while the group is
	 * made. Redis rejects a group create on a missing key unless that option is given, so pass
	 * true when the group may be set up before the first xadd.
	 */
	public boolean xgroupCreate(String key , String groupName, boolean makeStream) throws CacheException;
	
	/**
	 * Combines an explicit starting id with the makeStream choice. The other three overloads
	 * differ only in which of these two they leave for the implementation to decide.
	 */
	public boolean xgroupCreate(String key , String groupName, StreamEntryID id, boolean makeStream) throws CacheException;
	
	/**
	 * Moves pending entries of group on the stream at key to consumer and returns the entries
	 * claimed. Following the XCLAIM command, minIdleTime skips entries idle for less than that
	 * many milliseconds. Claiming resets an entry's idle time, so when two consumers race for the
	 * same stale entry, only the first one gets it. retryCount sets the delivery counter, force
	 * also claims IDs not yet in the pending list, and ids lists the entries to claim.
	 */
	public List<StreamEntry> xclaim(String key, String group, String consumer, long minIdleTime, long time, int retryCount, boolean force, StreamEntryID... ids) throws CacheException;
	
	/**
	 * Returns the number of entries currently in the stream at key. As with Redis XLEN, a missing
	 * key counts as 0, and the figure falls when xadd trims the stream with maxlen.
	 */
	public long xlen(String key) throws CacheException;
	
	/**
	 * Lists entries of group on the stream at key that were delivered but not yet acknowledged
	 * with xack. start and end bound the entry IDs, and count caps how many are returned. Each
	 * StreamPendingEntry carries the owning consumer, idle time and delivery count, which are the
	 * inputs for deciding what to pass to xclaim.
	 */
	public List<StreamPendingEntry> xpending(String key, String group, String consumer, StreamEntryID start, StreamEntryID end, int count) throws CacheException;

	/**
	 * Reads the next entry for consumer within groupName on one stream and returns a single
	 * StreamEntry. The parameter order here is groupName, id, consumer, key, unlike the two
	 * overloads below, which start with key and put the group after the id. All the other
	 * arguments are Strings, so a swapped order still compiles; check the order at each call. In
	 * group reads, StreamEntryID.UNRECEIVED_ENTRY asks for entries never delivered to any
	 * consumer, while a concrete ID rereads this consumer's own pending entries.
	 */
	public StreamEntry xreadGroup(String groupName, StreamEntryID id, String consumer, String key) throws CacheException;

	/**
	 * Group read on one stream that returns up to count entries for consumer. Entries read this
	 * way stay pending until xack is called for them, so a consumer that stops before
	 * acknowledging leaves them for xpending and xclaim.
	 */
	public List<StreamEntry> xreadGroup(String key, StreamEntryID id, String group, String consumer, int count) throws CacheException;
	
	/**
	 * Like the previous overload, but may wait up to block milliseconds when no entry is ready. As
	 * with Redis XREADGROUP BLOCK, 0 waits without limit and holds the connection for that whole
	 * time.
	 */
	public List<StreamEntry> xreadGroup(String key, StreamEntryID id, String group, String consumer, int count, long block) throws CacheException;
	
	/**
	 * Group read over several streams in one call. Each RedisStreamEntry pairs a stream key with
	 * the ID to read from, and the result lists, per key, the entries returned for it. In a
	 * cluster, all the keys of one call must hash to the same slot, as Redis requires for every
	 * multi-key command.
	 */
	public List<Map.Entry<String, List<StreamEntry>>> xreadGroup(String groupName, String consumer, RedisStreamEntry<String, StreamEntryID>... ids) throws CacheException;
	
	/**
	 * Multi-stream group read that returns at most count entries per stream.
	 */
	public List<Map.Entry<String, List<StreamEntry>>> xreadGroup(String groupName, String consumer, int count, RedisStreamEntry<String, StreamEntryID>... ids) throws CacheException;
	
	/**
	 * Multi-stream group read that may block up to block milliseconds. The varargs must come last,
	 * so count and block precede the stream pairs in these overloads.
	 */
	public List<Map.Entry<String, List<StreamEntry>>> xreadGroup(String groupName, String consumer, int count, long block, RedisStreamEntry<String, StreamEntryID>... ids) throws CacheException;
	
	/**
	 * Acknowledges messages for group on the stream at key, which removes them from the pending
	 * list, and returns how many were acknowledged. IDs that are not pending are not counted; for
	 * example, acking three IDs of which one was already acked returns 2.
	 */
	public long xack(String key, String group, StreamEntryID ...messages) throws CacheException;

	/**
	 * Removes groupName from the stream at key, together with its consumers and pending list. As
	 * with XGROUP DESTROY, the result is the number of groups removed: 1, or 0 when no such group
	 * existed. The stream entries themselves remain.
	 */
	public long xgroupDestroy(String key, String groupName) throws CacheException;
	
	/**
	 * Removes consumer from groupName. As with XGROUP DELCONSUMER, the result is the number of
	 * pending entries the consumer still held, and those entries leave the pending list with it.
	 * Hand them to another consumer with xclaim first if they must still be processed.
	 */
	public long xgroupDeleteConsumer(String key, String groupName, String consumer) throws CacheException;
	
	/**
	 * Runs script on the server, binding the first keyCount strings of keysAndArgs to KEYS and the
	 * rest to ARGV. For RedisSortedSet's SORTEDSET_MULTI_GET_WITH_SCORE, which reads KEYS[1] and
	 * one ARGV per member, a lookup of members a and b passes keyCount 1 and keysAndArgs of the
	 * computed key, a and b. The reply comes back as a plain Object that the caller must unpack
	 * according to the script's return shape. The script runs atomically on the server, and in a
	 * cluster all of its keys must hash to one slot.
	 */
	public Object eval (LuaScript script, int keyCount, String... keysAndArgs) throws CacheException;
	
	/**
	 * Loads the script body into the server's script cache without running it. Redis replies with
	 * the SHA1 digest of the body, which names the script for later runs by digest. Loading the
	 * same body again returns the same digest and changes nothing.
	 */
	public String scriptLoad(LuaScript script) throws CacheException;
}
