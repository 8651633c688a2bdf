/*
 * Checks the key-value, hash, list, set and sorted-set wrappers of pool main against two real
 * servers split at HALF. Results are read back through the wrappers, through the node a key
 * resolves to, or straight from the servers. Stored names carry the prefix main_, so raw node
 * calls use names such as main_h. The servers and settings are set up once for the class, and each
 * test uses its own key names, so no test depends on another's data.
 */
package com.zoho.iam.cache.redis;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.iam.cache.CacheKey;
import com.zoho.iam.cache.CacheUtil;
import com.zoho.iam.cache.RedisTestServers;
import com.zoho.iam.cache.entity.CacheIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Tuple;

class RedisDataTest {

    static RedisTestServers servers;
    static int p1, p2;

    @BeforeAll
    static void start() throws Exception {
        servers = new RedisTestServers();
        p1 = servers.start();
        p2 = servers.start();
        // Configured once for the class, so data written by one test stays on the servers for the
        // others.
        RedisTestServers.configure(false, new JSONObject().put("iam", new JSONObject().put("main", RedisTestServers.pool(
                RedisTestServers.node("n1", p1, "database=0", 0, RedisTestServers.HALF),
                RedisTestServers.node("n2", p2, "database=0", RedisTestServers.HALF + 1, Long.MAX_VALUE)))));
    }

    @AfterAll
    static void stop() throws Exception {
        servers.close();
    }

    static CacheKey key(String name) {
        return new CacheKey(name, "main");
    }

    /**
     * Reads an iterator to its end and fails on any null element, so scan pages that match nothing
     * must not surface as nulls.
     */
    static <T> List<T> drain(CacheIterator<T> it) {
        List<T> all = new ArrayList<>();
        while (it.hasNext()) {
            T next = it.next();
            assertNotNull(next);
            all.add(next);
        }
        return all;
    }

    @Test
    void stringAndByteValuesWithExpiryAndRanges() throws Exception {
        RedisKeyValueStore kv = RedisKeyValueStore.getInstance("iam", "main");
        kv.setValue(key("s"), "hello world");
        // S reads the value stored under s, so key names are matched without regard to case.
        assertEquals("hello world", kv.getValueAsString(key("S")));
        // Range ends are inclusive and -1 means the last character: from 6 in "hello world" gives
        // "world".
        assertEquals("world", kv.getValueAsString(key("s"), 6, -1));
        kv.setValueWithExpiry(key("b"), new byte[] {1, 2, 3}, 100);
        // Offsets 1 to 2 of {1, 2, 3} give {2, 3}.
        assertArrayEquals(new byte[] {2, 3}, kv.getValueAsBytes(key("b"), 1, 2));
        assertArrayEquals(new byte[] {1, 2, 3}, kv.getValueAsBytes(key("b")));
        assertTrue(CacheUtil.getRedisNode("iam", "main", key("b")).exists("main_b"));

        // key commands
        kv.setTTL(key("s"), 50);
        try (Jedis j1 = RedisTestServers.jedis(p1); Jedis j2 = RedisTestServers.jedis(p2)) {
            // Redis returns -2 from TTL for a key it lacks, so each sum is the real TTL minus 2: a
            // sum above 40 means more than 42 of 50 seconds are left.
            assertTrue(j1.ttl("main_s") + j2.ttl("main_s") > 40);
            assertTrue(j1.ttl("main_b") + j2.ttl("main_b") > 90);
        }
        assertTrue(kv.isKeyExists(key("s")));
        // True only when a key was removed; the second call finds nothing to remove.
        assertTrue(kv.deleteKeySynchronously(key("s")));
        assertFalse(kv.deleteKeySynchronously(key("s")));
        kv.deleteKey(key("b"));
        assertFalse(kv.isKeyExists(key("b")));
    }

    @Test
    void multiKeyValuesMeetSingleKeyCalls() throws Exception {
        RedisKeyValueStore kv = RedisKeyValueStore.getInstance("iam", "main");
        Map<CacheKey, String> values = new HashMap<>();
        for (int i = 0; i < 20; i++) {
            values.put(key("m" + i), "v" + i);
        }
        // Same name as m0 but routed by the shard key s1, so both entries may land on one server
        // under main_m0.
        CacheKey sharded = new CacheKey("m0", "main", "s1");
        values.put(sharded, "sharded");
        kv.setMultipleValues(values);
        // Starts at 1 because the sharded entry may have overwritten m0.
        for (int i = 1; i < 20; i++) {
            assertEquals("v" + i, kv.getValueAsString(key("m" + i)));
        }
        assertEquals("sharded", kv.getValueAsString(sharded));

        kv.setValue(key("single"), "one");
        // A mutable list of three keys, one of which was never written.
        List<CacheKey> keys = new ArrayList<>(Arrays.asList(key("single"), key("m7"), key("none")));
        Map<CacheKey, String> read = kv.getMultipleValues(keys);
        assertEquals("one", read.get(keys.get(0)));
        assertEquals("v7", read.get(keys.get(1)));
        // The missing key is left out of the result rather than mapped to null.
        assertEquals(2, read.size());

        Map<CacheKey, byte[]> bytes = new HashMap<>();
        bytes.put(key("y1"), "x".getBytes());
        bytes.put(key("y2"), "yz".getBytes());
        kv.setMultipleByteValues(bytes);
        assertArrayEquals("yz".getBytes(), kv.getValueAsBytes(key("y2")));
        // The single byte value comes back equal to the string x.
        assertEquals("x", kv.getMultipleByteValues(Arrays.asList(key("y1"))).values().iterator().next());
    }

    @Test
    void counters() throws Exception {
        RedisKeyValueStore kv = RedisKeyValueStore.getInstance("iam", "main");
        // Worked values: 1, then 1+10=11, then 11-1=10, then 10-3=7; the first result needs the
        // key to be absent beforehand.
        assertEquals(1, kv.increment(key("c")));
        assertEquals(11, kv.incrementBy(key("c"), 10));
        assertEquals(10, kv.decrement(key("c")));
        assertEquals(7, kv.deccrementBy(key("c"), 3));
    }

    @Test
    void hash() throws Exception {
        RedisHash hash = RedisHash.getInstance("iam", "main");
        hash.setValue(key("h"), "a", "1");
        HashMap<String, String> more = new HashMap<>();
        for (int i = 0; i < 300; i++) {
            more.put("f" + i, "v" + i);
        }
        // 300 fields plus a make 301.
        hash.setMultiValues(key("h"), more);
        assertEquals("1", hash.getValue(key("h"), "a"));
        // A missing field, x, does not stop the other field from being returned.
        assertEquals("v5", hash.getMultiValues(key("h"), "f5", "x").get("f5"));
        assertEquals(301, hash.getHashMap(key("h")).size());
        assertEquals(301, hash.getSize(key("h")));
        // 1+2=3, then 3-2=1.
        assertEquals(3, hash.incrementBy(key("h"), "a", 2));
        assertEquals(1, hash.decrementBy(key("h"), "a", 2));
        // All 301 fields come back over several scan pages.
        assertEquals(301, drain(hash.getAllValues(key("h"))).size());
        // A pattern that matches one field leaves most scan pages empty.
        List<Map.Entry<String, String>> match = drain(hash.getValues(key("h"), 10, "f299"));
        assertEquals(1, match.size());
        assertEquals("v299", match.get(0).getValue());
        assertTrue(hash.deleteMember(key("h"), "a"));
        assertFalse(hash.deleteMember(key("h"), "a"));
        // True although nope does not exist, since f1 was removed.
        assertTrue(hash.deleteMembers(key("h"), Arrays.asList("f1", "nope")));
        RedisNode node = CacheUtil.getRedisNode("iam", "main", key("h"));
        // hset on the node reports true for a new field and false when it only updates an existing
        // one.
        assertTrue(node.hset("main_h", "new", "1"));
        assertFalse(node.hset("main_h", "new", "2"));
    }

    @Test
    void list() throws Exception {
        RedisList list = RedisList.getInstance("iam", "main");
        // The list does not exist yet, so nothing is added and the key stays absent.
        list.addIfListExists(key("l"), "lost");
        assertFalse(list.isKeyExists(key("l")));
        for (int i = 0; i < 25; i++) {
            list.add(key("l"), "e" + i);
        }
        assertEquals(Arrays.asList("e0", "e1", "e2"), list.getMultiValues(key("l"), 0, 2));
        assertEquals(25, list.getMultiValues(key("l"), 0, -1).size());
        // Both iterators, the second with pages of 7, must yield the whole list in order, the same
        // as getList.
        assertEquals(list.getList(key("l")), drain(list.getAllValues(key("l"))));
        assertEquals(list.getList(key("l")), drain(list.getValues(key("l"), 7)));

        // Later pops show the list as e0, x, e2 to e24, e1: the write at index 1 replaced e1, and
        // the write at 25, one past the last of 25 elements, appended.
        list.add(key("l"), 1, "x");
        list.add(key("l"), 25, "e1");
        assertEquals(26, list.getSize(key("l")));
        assertEquals("x", list.get(key("l"), 1));
        assertEquals(25, list.indexOf(key("l"), "e1"));
        // Searching from the tail with -1 still reports the head-based index 25.
        assertEquals(25, list.indexOf(key("l"), "e1", -1));
        assertEquals(-1, list.indexOf(key("l"), "none"));

        // The head gives e0 and x, then the tail gives e1 and e24 in pop order, leaving e2 to e23.
        assertEquals(Arrays.asList("e0", "x"), list.fetchAndRemoveFromStart(key("l"), 2));
        assertEquals(Arrays.asList("e1", "e24"), list.fetchAndRemoveFromEnd(key("l"), 2));
        // Then e23 and e2 leave e3 to e22, which the trim cuts to e3, e4.
        assertEquals("e23", list.fetchAndRemoveFromEnd(key("l")));
        assertEquals("e2", list.fetchAndRemoveFromStart(key("l")));
        list.trim(key("l"), 0, 1);
        assertEquals(Arrays.asList("e3", "e4"), list.getList(key("l")));
        // Appends to the existing list to make e3, e4, e3, e4, e3; the count-1 deletes below drop
        // the last e3 and the first e4.
        list.addIfListExists(key("l"), "e3", "e4", "e3");
        list.deleteMemberFromEnd(key("l"), "e3", 1);
        list.deleteMemberFromStart(key("l"), "e4", 1);
        assertEquals(Arrays.asList("e3", "e3", "e4"), list.getList(key("l")));
        // Without a count, every e3 is removed.
        list.deleteMember(key("l"), "e3");
        assertEquals(Arrays.asList("e4"), list.getList(key("l")));

        RedisNode node = CacheUtil.getRedisNode("iam", "main", key("l2"));
        // rpushx adds only to an existing list, so it fails on the fresh l2 and succeeds once
        // rpush has created it.
        assertFalse(node.rpushx("main_l2", "a"));
        assertTrue(node.rpush("main_l2", "a"));
        assertTrue(node.rpush("main_l2", "b", "c"));
        assertTrue(node.rpushx("main_l2", "d"));
    }

    @Test
    void set() throws Exception {
        RedisSet set = RedisSet.getInstance("iam", "main");
        set.add(key("set"), "a");
        List<String> many = new ArrayList<>();
        for (int i = 0; i < 500; i++) {
            many.add("m-" + i);
        }
        // a plus 500 members makes 501.
        set.add(key("set"), many);
        assertTrue(set.isInSet(key("set"), "m-7"));
        assertEquals(501, set.getSize(key("set")));
        assertEquals(501, new HashSet<>(drain(set.getAllValues(key("set")))).size());
        assertEquals(Arrays.asList("m-499"), drain(set.getValues(key("set"), 10, "m-499")));
        assertTrue(set.deleteMember(key("set"), "a"));
        // False even though m-1 is removed, as the count of 495 below shows; a was already gone.
        assertFalse(set.deleteMembers(key("set"), "m-1", "a"));
        assertEquals(3, set.fetchAndRemove(key("set"), 3).size());
        assertNotNull(set.fetchAndRemove(key("set")));
        // 501, less a, m-1, three fetched members and one more, gives 495.
        assertEquals(495, set.getSet(key("set")).size());
        RedisNode node = CacheUtil.getRedisNode("iam", "main", key("set"));
        assertTrue(node.sadd("main_set", "new"));
        // Expected false when new is already a member, even with newer in the same call.
        assertFalse(node.sadd("main_set", "new", "newer"));
    }

    @Test
    void sortedSet() throws Exception {
        RedisSortedSet z = RedisSortedSet.getInstance("iam", "main");
        Map<String, Double> scores = new LinkedHashMap<>();
        for (int i = 1; i <= 5; i++) {
            scores.put("m" + i, (double) i);
        }
        // m1 to m5 get scores 1 to 5, then top gets 10.
        z.add(key("z"), scores);
        z.add(key("z"), 10, "top");
        assertEquals(10.0, z.getScore(key("z"), "top"));
        // A member absent from the set gives a null score.
        assertNull(z.getScore(key("z"), "none"));
        assertEquals(Arrays.asList("m1", "m2"), new ArrayList<>(z.getMultiValues(key("z"), 0, 1)));
        assertEquals(6, z.getMultiValues(key("z"), 0, -1).size());
        // Reverse order starts from the highest score.
        assertEquals(Arrays.asList("top", "m5"), new ArrayList<>(z.getMultiValuesInReverse(key("z"), 0, 1)));
        assertEquals(1.0, z.getMultiValuesWithScore(key("z"), 0, 0).iterator().next().getScore());
        assertEquals("top", z.getMultiValuesWithScoreInReverse(key("z"), 0, 0).iterator().next().getElement());
        // Scores 2 to 4 inclusive cover m2, m3 and m4.
        assertEquals(3, z.getCount(key("z"), 2, 4));
        assertEquals(6, z.getSize(key("z")));
        // Scores come back in argument order with null for a missing member; a missing key gives
        // null for every member.
        assertEquals(Arrays.asList(3.0, null, 10.0), z.getScores(key("z"), "m3", "none", "top"));
        assertEquals(Arrays.asList((Double) null), z.getScores(key("nokey"), Arrays.asList("m3")));
        // 3 + 0.5 = 3.5, then decrement subtracts 1 to give 2.5.
        assertEquals(3.5, z.incrementBy(key("z"), "m3", 0.5));
        assertEquals(2.5, z.decrement(key("z"), "m3"));
        assertEquals(6, z.getSortedSet(key("z")).size());
        assertEquals(Arrays.asList("m4"), drain(z.getValues(key("z"), 10, "m4")).stream().map(Tuple::getElement).collect(Collectors.toList()));

        // Rank 0 is the lowest score, m1; five remain: m2 (2), m3 (2.5), m4, m5 and top.
        assertTrue(z.deleteMembersByRank(key("z"), 0, 0));
        assertEquals(5, z.getSize(key("z")));
        // Max takes top and min takes m2; then taking two from the top removes m5 and m4, leaving
        // only m3.
        assertEquals("top", z.fetchAndRemoveMax(key("z")).getElement());
        assertEquals("m2", z.fetchAndRemoveMin(key("z")).getElement());
        assertEquals(2, z.fetchAndRemoveMax(key("z"), 2).size());
        assertTrue(z.deleteMember(key("z"), "m3"));
        assertFalse(z.deleteMember(key("z"), "m3"));
        Set<String> left = new TreeSet<>(z.getMultiValues(key("z"), 0, -1));
        assertEquals(0, left.size());
    }
}
