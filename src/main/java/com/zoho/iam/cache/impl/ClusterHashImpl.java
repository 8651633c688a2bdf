/*
 * Hashes a key's default-charset bytes with 64-bit MurmurHash, seed zero, and returns the absolute
 * value.
 */
package com.zoho.iam.cache.impl;

import com.zoho.iam.cache.ClusterHash;
import redis.clients.jedis.util.MurmurHash;

public class ClusterHashImpl implements ClusterHash {

    @Override
    public long getHash(String key) {
        return Math.abs(MurmurHash.hash64A(key.getBytes(), 0));
    }
}
