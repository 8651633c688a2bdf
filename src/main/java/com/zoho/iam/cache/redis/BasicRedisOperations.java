/*
 * Base class for the Redis-backed data-structure classes. It holds the service and pool names,
 * finds the Redis node that owns each key, and runs the key-level commands that every structure
 * shares. Every public call goes through getNode first, so a null key or a node that cannot be
 * resolved fails with a CacheException before any command is sent.
 */
package com.zoho.iam.cache.redis;

import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.CacheKey;
import com.zoho.iam.cache.CacheUtil;
import com.zoho.iam.cache.datatype.BasicOperations;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class BasicRedisOperations implements BasicOperations {

    protected String serviceName = null;
    protected String poolName = null;

    protected BasicRedisOperations(String serviceName, String poolName) {
        this.serviceName = serviceName;
        this.poolName = poolName;
    }

    /**
     * Rejects a null key with CK101, then asks CacheUtil for the node of this service and pool
     * that owns the key; a null node becomes CC103.
     */
    protected RedisNode getNode(CacheKey pojo) throws CacheException {
        if (pojo == null) {
            throw new CacheException(CacheException.IAMCacheErrorCode.CK101);
        }
        RedisNode returnNode = CacheUtil.getRedisNode(serviceName, poolName, pojo);
        if (returnNode == null) {
            throw new CacheException(CacheException.IAMCacheErrorCode.CC103);
        }
        return returnNode;
    }

    protected String[] convertToArray(Collection<String> list) {
        return list.toArray(new String[list.size()]);
    }

    protected List<String> convertTolist(String... list) {
        return Arrays.asList(list);
    }

    /**
     * Goes through the node's unlink, whereas deleteKeySynchronously uses del and reports its
     * boolean result.
     */
    @Override
    public void deleteKey(CacheKey pojo) throws CacheException {
        getNode(pojo).unlink(pojo.getComputedKey());
    }

    @Override
    public boolean deleteKeySynchronously(CacheKey pojo) throws CacheException {
        return getNode(pojo).del(pojo.getComputedKey());
    }

    @Override
    public void setTTL(CacheKey pojo, int ttl) throws CacheException {
        getNode(pojo).setex(pojo.getComputedKey(), ttl);
    }

    @Override
    public boolean isKeyExists(CacheKey pojo) throws CacheException {
        return getNode(pojo).exists(pojo.getComputedKey());
    }
}
