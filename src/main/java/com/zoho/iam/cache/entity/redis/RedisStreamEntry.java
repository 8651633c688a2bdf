/*
 * A Map.Entry that pairs a stream name as key with an id as value; setValue replaces the id and
 * returns the id it replaced.
 */
package com.zoho.iam.cache.entity.redis;

import java.util.Map;

public class RedisStreamEntry<K, V> implements Map.Entry<K, V> {

    private K streamName = null;
    private V id;

    public RedisStreamEntry(K name, V id) {
        this.streamName = name;
        this.id = id;
    }

    @Override
    public K getKey() {
        return streamName;
    }

    @Override
    public V getValue() {
        return id;
    }

    @Override
    public V setValue(V value) {
        V old = id;
        this.id = value;
        return old;
    }

}
