/*
 * Exposes Redis hash commands for a cached key. Each call resolves the owning node through the
 * inherited getNode and passes the key's computed name, with fields and values, to the matching
 * node command. Overloads feed into one another, so the list and varargs forms, and the increment
 * and decrement variants, each end in a single node call. Scanning is lazy: getValues and
 * getAllValues return an inner iterator that keeps the resolved node and asks it for HSCAN pages
 * by cursor.
 */
package com.zoho.iam.cache.redis;

import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.CacheKey;
import com.zoho.iam.cache.datatype.HashDataStructure;
import com.zoho.iam.cache.entity.CacheIterator;
import com.zoho.iam.cache.entity.ScanResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisHash extends BasicRedisOperations implements HashDataStructure {

    protected RedisHash(String serviceName, String poolName) {
        super(serviceName, poolName);
    }

    /**
     * Builds a new instance on every call; no state beyond the two names is kept or shared between
     * callers.
     */
    public static RedisHash getInstance(String serviceName, String poolName) {
        return new RedisHash(serviceName, poolName);
    }

    @Override
    public void setValue(CacheKey pojo, String field, String value) throws CacheException {
        getNode(pojo).hset(pojo.getComputedKey(), field, value);
    }

    @Override
    public void setMultiValues(CacheKey pojo, HashMap<String, String> hm) throws CacheException {
        getNode(pojo).hmset(pojo.getComputedKey(), hm);
    }

    @Override
    public String getValue(CacheKey pojo, String field) throws CacheException {
        return getNode(pojo).hget(pojo.getComputedKey(), field);
    }

    @Override
    public Map<String, String> getMultiValues(CacheKey pojo, String... fields) throws CacheException {
        return getMultiValues(pojo, convertTolist(fields));
    }

    @Override
    public Map<String, String> getMultiValues(CacheKey pojo, List<String> fields) throws CacheException {
        return getNode(pojo).hmget(pojo.getComputedKey(), fields);
    }

    /**
     * The node is resolved once here, so every later page of the scan goes to that same node.
     */
    @Override
    public CacheIterator<Map.Entry<String, String>> getValues(CacheKey pojo, int count, String pattern) throws CacheException {
        return new RedisHashIterator(getNode(pojo), pojo, count, pattern);
    }

    /**
     * Gives the iterator a count of zero and no pattern, which it hands to hscan unchanged on
     * every page.
     */
    @Override
    public CacheIterator<Map.Entry<String, String>> getAllValues(CacheKey redisKey) throws CacheException {
        return new RedisHashIterator(getNode(redisKey), redisKey, 0, null);
    }

    @Override
    public Map<String, String> getHashMap(CacheKey pojo) throws CacheException {
        return getNode(pojo).hgetall(pojo.getComputedKey());
    }

    @Override
    public long increment(CacheKey pojo, String field) throws CacheException {
        return incrementBy(pojo, field, 1);
    }

    @Override
    public long incrementBy(CacheKey pojo, String field, long amount) throws CacheException {
        return getNode(pojo).hincrby(pojo.getComputedKey(), field, amount);
    }

    @Override
    public long decrement(CacheKey pojo, String field) throws CacheException {
        return decrementBy(pojo, field, 1);
    }

    /**
     * Decrement is an increment by the negated amount: decrementBy(k, f, 5) sends hincrby with -5,
     * and decrement sends -1.
     */
    @Override
    public long decrementBy(CacheKey pojo, String field, long amount) throws CacheException {
        return incrementBy(pojo, field, 0 - amount);
    }

    @Override
    public long getSize(CacheKey pojo) throws CacheException {
        return getNode(pojo).hlen(pojo.getComputedKey());
    }

    @Override
    public boolean deleteMember(CacheKey pojo, String field) throws CacheException {
        return getNode(pojo).hdel(pojo.getComputedKey(), field);
    }

    /**
     * Converts the list to an array so that both overloads share one hdel call.
     */
    @Override
    public boolean deleteMembers(CacheKey pojo, List<String> fields) throws CacheException {
        return deleteMembers(pojo, convertToArray(fields));
    }

    @Override
    public boolean deleteMembers(CacheKey pojo, String... fields) throws CacheException {
        return getNode(pojo).hdel(pojo.getComputedKey(), fields);
    }

    private class RedisHashIterator extends CacheIterator<Map.Entry<String, String>> {

        private RedisNode node;

        public RedisHashIterator(RedisNode node, CacheKey key, int count, String pattern) {
            super(key, count, pattern);
            this.node = node;
        }

        /**
         * Fetches one page for the given cursor from the stored node, using the key, count and
         * pattern held by CacheIterator; a CacheException is logged as a warning and gives a null
         * result instead of being thrown.
         */
        @Override
        public ScanResult<Map.Entry<String, String>> generateNewResult(String cursor) {
            try {
                return node.hscan(key.getComputedKey(), cursor, count, pattern);
            } catch (CacheException e) {
                Logger.getLogger(RedisHashIterator.class.getName()).log(Level.WARNING, "Exception when scanning hashmap of key {0}, exception {1}", new Object[]{key.getKey(), e});
                return null;
            }
        }
    }
}
