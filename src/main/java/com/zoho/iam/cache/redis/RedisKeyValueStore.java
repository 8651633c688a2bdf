/*
 * Stores string and byte values under a single cached key. Single-key calls go to the owning node
 * through getNode, while multi-key calls are split across the cluster. For batches it walks the
 * cluster's node list, collects the keys for which getNode picks that node, the same choice the
 * single-key calls make, and sends one mset or mget per node. getMultipleValues then maps the
 * computed names that come back onto the caller's CacheKey objects. Counter calls pass through to
 * the node's incr and decr commands.
 */
package com.zoho.iam.cache.redis;

import com.zoho.iam.cache.CacheClusterNode;
import com.zoho.iam.cache.CacheConstants;
import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.CacheKey;
import com.zoho.iam.cache.CacheUtil;
import com.zoho.iam.cache.datatype.KeyValueStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedisKeyValueStore extends BasicRedisOperations implements KeyValueStore {

    /**
     * Reachable only through getInstance, which creates a new instance on every call.
     */
    private RedisKeyValueStore(String serviceName, String poolName) {
        super(serviceName, poolName);
    }

    public static RedisKeyValueStore getInstance(String serviceName, String poolName) {
        return new RedisKeyValueStore(serviceName, poolName);
    }

    @Override
    public void setValue(CacheKey pojo, byte[] value) throws CacheException {
        getNode(pojo).set(pojo.getComputedKey(), value);
    }

    @Override
    public void setValue(CacheKey pojo, String value) throws CacheException {
        getNode(pojo).set(pojo.getComputedKey(), value);
    }

    /**
     * Sends the same set call as setValue, so both variants behave alike at this level.
     */
    @Override
    public void setValueSynchronously(CacheKey pojo, byte[] value) throws CacheException {
        getNode(pojo).set(pojo.getComputedKey(), value);
    }

    @Override
    public void setValueSynchronously(CacheKey pojo, String value) throws CacheException {
        getNode(pojo).set(pojo.getComputedKey(), value);
    }

    @Override
    public void setValueWithExpiry(CacheKey pojo, byte[] value, int ttl) throws CacheException {
        getNode(pojo).set(pojo.getComputedKey(), value, ttl);
    }

    @Override
    public void setValueWithExpiry(CacheKey pojo, String value, int ttl) throws CacheException {
        getNode(pojo).set(pojo.getComputedKey(), value, ttl);
    }

    /**
     * Reads by the key's byte form, whereas the string overload reads by its computed name.
     */
    @Override
    public byte[] getValueAsBytes(CacheKey pojo) throws CacheException {
        return getNode(pojo).get(pojo.getKeyBytes());
    }

    @Override
    public String getValueAsString(CacheKey pojo) throws CacheException {
        return getNode(pojo).get(pojo.getComputedKey());
    }

    /**
     * start and end go to getRange unchanged, so their range meaning is the node's.
     */
    @Override
    public byte[] getValueAsBytes(CacheKey pojo, long start, long end) throws CacheException {
        return getNode(pojo).getRange(pojo.getKeyBytes(), start, end);
    }

    @Override
    public String getValueAsString(CacheKey pojo, long start, long end) throws CacheException {
        return getNode(pojo).getRange(pojo.getComputedKey(), start, end);
    }

    /**
     * Groups each key's computed name under the node getNode picks for it. Nodes with no matching
     * keys are left out, so a null or empty list gives an empty map.
     */
    private Map<RedisNode, List<String>> groupNodes(List<CacheKey> pojoList) throws CacheException {
        Map<RedisNode, List<String>> groupped = new HashMap<>();
        if (pojoList != null) {
            List<CacheClusterNode> cacheNodes = CacheUtil.getCacheCluster(serviceName, poolName).getNodeList();
            for (CacheClusterNode node : cacheNodes) {
                if (node.getComponent() == CacheConstants.CacheComponent.REDIS) {
                    List<String> grouppedKeys = new ArrayList<>();
                    for (CacheKey pojo : pojoList) {
                        if (getNode(pojo) == node) {
                            grouppedKeys.add(pojo.getComputedKey());
                        }
                    }
                    if (grouppedKeys.size() > 0) {
                        groupped.put((RedisNode) node, grouppedKeys);
                    }
                }
            }
        }
        return groupped;
    }

    /**
     * Reverse lookup from computed name to CacheKey; if two keys share a computed name, only the
     * last one is kept.
     */
    private Map<String, CacheKey> getComputedMapKey(List<CacheKey> list) {
        Map<String, CacheKey> computedKeys = new HashMap<>(list.size());

        for (CacheKey ck : list) {
            computedKeys.put(ck.getComputedKey(), ck);
        }
        return computedKeys;
    }

    /**
     * Groups the pairs per node before sending one mset to each. With three keys split two and one
     * across nodes A and B, A receives a two-entry map and B a one-entry map. A null map does
     * nothing.
     */
    @Override
    public void setMultipleValues(Map<CacheKey, String> keyValues) throws CacheException {
        if (keyValues != null) {
            List<CacheClusterNode> cacheNodes = CacheUtil.getCacheCluster(serviceName, poolName).getNodeList();
            for (CacheClusterNode node : cacheNodes) {
                HashMap<String, String> grouppedKeys = new HashMap<>();
                for (Map.Entry<CacheKey, String> keyValue : keyValues.entrySet()) {
                    if (getNode(keyValue.getKey()) == node) {
                        grouppedKeys.put(keyValue.getKey().getComputedKey(), keyValue.getValue());
                    }
                }
                // Here the component check comes after grouping, so keys are still collected for
                // non-Redis nodes, but those nodes get no write.
                if (grouppedKeys.size() > 0 && node.getComponent() == CacheConstants.CacheComponent.REDIS) {
                    ((RedisNode) node).mset(grouppedKeys);
                }
            }
        }
    }

    /**
     * Byte form of setMultipleValues: one mset per node, keyed by each key's byte form, which
     * getValueAsBytes reads.
     */
    @Override
    public void setMultipleByteValues(Map<CacheKey, byte[]> keyValues) throws CacheException {
        if (keyValues != null) {
            List<CacheClusterNode> cacheNodes = CacheUtil.getCacheCluster(serviceName, poolName).getNodeList();
            for (CacheClusterNode node : cacheNodes) {
                Map<byte[], byte[]> grouppedKeys = new HashMap<>();
                for (Map.Entry<CacheKey, byte[]> keyValue : keyValues.entrySet()) {
                    if (getNode(keyValue.getKey()) == node) {
                        grouppedKeys.put(keyValue.getKey().getKeyBytes(), keyValue.getValue());
                    }
                }
                if (grouppedKeys.size() > 0) {
                    ((RedisNode) node).mset(grouppedKeys);
                }
            }
        }
    }

    /**
     * Sends one mget per node group and turns each returned computed name back into its CacheKey
     * through computedKeys. The result holds only what the nodes' mget maps contain, and a null
     * map from a node is skipped.
     */
    @Override
    public Map<CacheKey, String> getMultipleValues(List<CacheKey> pojoList) throws CacheException {
        Map<RedisNode, List<String>> grouppedNodes = groupNodes(pojoList);
        Map<String, CacheKey> computedKeys = getComputedMapKey(pojoList);
        Map<CacheKey, String> returnMap = new HashMap<>();
        if (grouppedNodes != null) {
            for (Map.Entry<RedisNode, List<String>> grouppedNode : grouppedNodes.entrySet()) {
                Map<String, String> multi = grouppedNode.getKey().mget(grouppedNode.getValue());
                if (multi != null) {
                    for (String computedKey : multi.keySet()) {
                        returnMap.put(computedKeys.get(computedKey), multi.get(computedKey));
                    }
                }
            }
        }
        return returnMap;
    }
    
    @Override
    public Map<CacheKey, String> getMultipleByteValues(List<CacheKey> pojoList) throws CacheException {
        // The interface hands the values back as Strings, which is what the per-node mget gives.
        return getMultipleValues(pojoList);
    }

    @Override
    public long increment(CacheKey pojo) throws CacheException {
        return getNode(pojo).incr(pojo.getComputedKey());
    }

    @Override
    public long incrementBy(CacheKey pojo, long amount) throws CacheException {
        return getNode(pojo).incrBy(pojo.getComputedKey(), amount);
    }

    @Override
    public long decrement(CacheKey pojo) throws CacheException {
        return getNode(pojo).decr(pojo.getComputedKey());
    }

    /**
     * Passes the amount to the node's decrBy unchanged; no negation happens here, unlike
     * RedisHash.decrementBy.
     */
    @Override
    public long deccrementBy(CacheKey pojo, long amount) throws CacheException {
        return getNode(pojo).decrBy(pojo.getComputedKey(), amount);
    }
}
