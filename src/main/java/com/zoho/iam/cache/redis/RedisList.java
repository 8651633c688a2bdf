/*
 * Redis list commands for a cached key, each resolving the owning node with getNode and passing
 * along the key's computed name. Adds append at the tail with rpush, or with rpushx only when the
 * list already exists; removals and trims map onto lpop, rpop, lrem and ltrim. Iteration is paged
 * by index rather than by a server cursor: the inner iterator treats the cursor as a numeric start
 * position and builds each ScanResult itself.
 */
package com.zoho.iam.cache.redis;

import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.CacheKey;
import com.zoho.iam.cache.CacheUtil;
import com.zoho.iam.cache.datatype.ListDataStructure;
import com.zoho.iam.cache.entity.CacheIterator;
import com.zoho.iam.cache.entity.ScanResult;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisList extends BasicRedisOperations implements ListDataStructure {

    protected RedisList(String serviceName, String poolName) {
        super(serviceName, poolName);
    }

    /**
     * Method to get the RedisList instance
     *
     * @return a new RedisList for the given service and pool
     */
    public static RedisList getInstance(String serviceName, String poolName) {
        return new RedisList(serviceName, poolName);
    }

    @Override
    public void add(CacheKey pojo, String value) throws CacheException {
        getNode(pojo).rpush(pojo.getComputedKey(), value);
    }

    /**
     * Replaces the element at an existing index through lset rather than inserting, so the list
     * length stays the same; an index equal to the length appends through rpush.
     */
    @Override
    public void add(CacheKey pojo, long index, String value) throws CacheException {
        RedisNode node = getNode(pojo);
        if (index == node.llen(pojo.getComputedKey())) {
            node.rpush(pojo.getComputedKey(), value);
        } else {
            node.lset(pojo.getComputedKey(), index, value);
        }
    }

    /**
     * rpushx appends only when the list already exists; an absent key stays absent.
     */
    @Override
    public void addIfListExists(CacheKey pojo, String value) throws CacheException {
        getNode(pojo).rpushx(pojo.getComputedKey(), value);
    }

    @Override
    public void add(CacheKey pojo, String... value) throws CacheException {
        getNode(pojo).rpush(pojo.getComputedKey(), value);
    }

    @Override
    public void addIfListExists(CacheKey pojo, String... value) throws CacheException {
        getNode(pojo).rpushx(pojo.getComputedKey(), value);
    }

    /**
     * List overloads are turned into arrays, so each add family ends in one varargs node call.
     */
    @Override
    public void add(CacheKey pojo, List<String> value) throws CacheException {
        add(pojo, convertToArray(value));
    }

    @Override
    public void addIfListExists(CacheKey pojo, List<String> value) throws CacheException {
        addIfListExists(pojo, convertToArray(value));
    }

    @Override
    public long indexOf(CacheKey pojo, String value) throws CacheException {
        return indexOf(pojo, value, 1);
    }

    /**
     * LPOS with the given rank; -1 when the value is not in the list.
     */
    @Override
    public long indexOf(CacheKey pojo, String value, int rank) throws CacheException {
        Long index = getNode(pojo).lpos(pojo.getComputedKey(), value, rank);
        return index != null ? index : -1;
    }

    @Override
    public String get(CacheKey pojo, long index) throws CacheException {
        return getNode(pojo).lindex(pojo.getComputedKey(), index);
    }

    /**
     * rpop takes from the tail and lpop from the head, each returning the element it removed.
     */
    @Override
    public String fetchAndRemoveFromEnd(CacheKey pojo) throws CacheException {
        return getNode(pojo).rpop(pojo.getComputedKey());
    }

    @Override
    public String fetchAndRemoveFromStart(CacheKey pojo) throws CacheException {
        return getNode(pojo).lpop(pojo.getComputedKey());
    }

    @Override
    public List<String> getMultiValues(CacheKey pojo, long start, long end) throws CacheException {
        return getNode(pojo).lrange(pojo.getComputedKey(), start, end);
    }

    @Override
    public CacheIterator<String> getValues(CacheKey pojo, int count) throws CacheException {
        return new RedisListIterator(getNode(pojo), pojo, count);
    }

    @Override
    public List<String> fetchAndRemoveFromEnd(CacheKey pojo, int count) throws CacheException {
        return getNode(pojo).rpop(pojo.getComputedKey(), count);
    }

    @Override
    public List<String> fetchAndRemoveFromStart(CacheKey pojo, int count) throws CacheException {
        return getNode(pojo).lpop(pojo.getComputedKey(), count);
    }

    /**
     * Method to get all values as Iterator
     *
     * @param pojo
     * @return Iterator
     */
    @Override
    public CacheIterator<String> getAllValues(CacheKey pojo) throws CacheException {
        // The full-list iterator uses pages of ten items.
        return new RedisListIterator(getNode(pojo), pojo, 10);
    }

    @Override
    public List<String> getList(CacheKey pojo) throws CacheException {
        // The range 0 to -1 is the whole list, since -1 indexes the last element.
        return getNode(pojo).lrange(pojo.getComputedKey(), 0, -1);
    }

    @Override
    public long getSize(CacheKey pojo) throws CacheException {
        return getNode(pojo).llen(pojo.getComputedKey());
    }

    @Override
    public void deleteMember(CacheKey pojo, String member) throws CacheException {
        // A count of zero makes LREM remove every occurrence of member.
        getNode(pojo).lrem(pojo.getComputedKey(), 0, member);
    }

    @Override
    public void deleteMemberFromStart(CacheKey pojo, String member, int count) throws CacheException {
        getNode(pojo).lrem(pojo.getComputedKey(), count, member);
    }

    @Override
    public void deleteMemberFromEnd(CacheKey pojo, String member, int count) throws CacheException {
        // Negating count makes LREM search from the tail: a count of 2 becomes -2 and removes the
        // last two matches.
        getNode(pojo).lrem(pojo.getComputedKey(), (0 - count), member);
    }

    @Override
    public void trim(CacheKey pojo, long start, long end) throws CacheException {
        getNode(pojo).ltrim(pojo.getComputedKey(), start, end);
    }

    /**
     * Holds the node resolved when the iterator was created, so every page reads from that node.
     */
    private class RedisListIterator extends CacheIterator<String> {

        private RedisNode node;

        public RedisListIterator(RedisNode node, CacheKey redisKey, int count) {
            super(redisKey, count, null);
            this.node = node;
        }

        @Override
        public ScanResult<String> generateNewResult(String cursor) {
            try {
                List<String> res = node.lrange(key.getComputedKey(), CacheUtil.getLong(cursor), CacheUtil.getLong(cursor) + count - 1);
                // Defaults to "0", which ends the scan, unless a full page of count items came
                // back; with cursor "10", count 10 and ten items returned, the next cursor is
                // "20".
                String newCursor = "0";
                if (res != null && !res.isEmpty() && res.size() == count) {
                    newCursor = String.valueOf(CacheUtil.getLong(cursor) + count);
                }
                return new ScanResult<>(newCursor, res);
            } catch (CacheException e) {
                Logger.getLogger(RedisListIterator.class.getName()).log(Level.WARNING, "Exception when scanning List of key {0}, exception {1}", new Object[]{key.getKey(), e});
                return null;
            }
        }
    }
}
