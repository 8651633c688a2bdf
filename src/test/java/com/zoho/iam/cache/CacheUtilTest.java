/*
 * Exercises cluster lookup, key routing, node-class checks, handler dispatch and teardown of built
 * clusters against two real Redis servers, which are started once for the class. Before each test
 * the settings file is rewritten with one pool, main, for the services iam and custom, and every
 * built cluster is dropped. Each test therefore builds from the same split: n1 owns hashes 0 to
 * HALF and n2 owns the rest. Stored names carry the prefix main_, which is why the raw server
 * reads and keyOn add it.
 */
package com.zoho.iam.cache;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.iam.cache.redis.RedisKeyValueStore;
import com.zoho.iam.cache.redis.RedisNode;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

class CacheUtilTest {

    /**
     * Shared by every test: both ports stay fixed for the class and are reused in each settings
     * rewrite.
     */
    static RedisTestServers servers;
    static int p1, p2;

    @BeforeAll
    static void startServers() throws Exception {
        servers = new RedisTestServers();
        p1 = servers.start();
        p2 = servers.start();
    }

    @AfterAll
    static void stopServers() throws Exception {
        servers.close();
    }

    /**
     * Node n1 takes hashes 0..HALF and n2 takes HALF+1..Long.MAX_VALUE, so the two ranges meet
     * with no gap and no overlap.
     */
    static JSONObject twoNodes() {
        return RedisTestServers.pool(RedisTestServers.node("n1", p1, "database=0", 0, RedisTestServers.HALF),
                RedisTestServers.node("n2", p2, "database=0", RedisTestServers.HALF + 1, Long.MAX_VALUE));
    }

    @BeforeEach
    void settings() throws Exception {
        JSONObject pools = new JSONObject().put("main", twoNodes());
        // Both services point at the same pool JSON, but each one gets its own built cluster, as
        // the reset test below relies on.
        RedisTestServers.configure(false, new JSONObject().put("iam", pools).put("custom", pools));
    }

    /** A key whose computed name hashes into the given node's half of the range. */
    static String keyOn(int node, String prefix) {
        // Tries prefix0, prefix1 and so on until a name lands in the wanted half; the loop has no
        // bound.
        for (int i = 0; ; i++) {
            // Hashes the name as it is stored, with the pool prefix, which is the name the test
            // later finds on the owning server.
            long h = new com.zoho.iam.cache.impl.ClusterHashImpl().getHash("main_" + prefix + i);
            // True for node 1 when h is at most HALF, and for node 2 when h is above it.
            if ((h <= RedisTestServers.HALF) == (node == 1)) {
                return prefix + i;
            }
        }
    }

    @Test
    void clusterIsBuiltOnceFromTheHandlerSettings() throws Exception {
        CacheCluster cluster = CacheUtil.getCacheCluster("iam", "main");
        // Upper-case service and pool names return the very same instance, so the lookup ignores
        // case and the cluster is built only once.
        assertSame(cluster, CacheUtil.getCacheCluster("IAM", "Main"));
        assertEquals(Arrays.asList("n1", "n2"), cluster.getNodeNames());
        // The per-node cluster name joins the pool name and the node name with an underscore.
        assertEquals("main_n1", cluster.getNode("n1").getClusterNodeName());
        assertSame(cluster.getNode("n2"), CacheUtil.getNodeFromName("iam", "main", cluster.getNodeNames().get(1)));

        // The pool name "null" fails with a C102-prefixed message, which differs from the C101
        // given for a pool that is absent from the settings.
        CacheException invalid = assertThrows(CacheException.class, () -> CacheUtil.getCacheCluster("iam", "null"));
        assertTrue(invalid.getMessage().startsWith("C102"));
        CacheException missing = assertThrows(CacheException.class, () -> CacheUtil.getCacheCluster("iam", "absent"));
        assertTrue(missing.getMessage().startsWith("C101"));
    }

    @Test
    void keysGoToTheNodeOwningTheirHashOrChosenByShardKey() throws Exception {
        RedisKeyValueStore store = RedisKeyValueStore.getInstance("iam", "main");
        String k1 = keyOn(1, "a"), k2 = keyOn(2, "b");
        store.setValue(new CacheKey(k1, "main"), "one");
        store.setValue(new CacheKey(k2, "main"), "two");
        try (Jedis j1 = RedisTestServers.jedis(p1); Jedis j2 = RedisTestServers.jedis(p2)) {
            assertEquals("one", j1.get("main_" + k1));
            assertEquals("two", j2.get("main_" + k2));
            // k1 hashes into n1's half, so the other server holds nothing under that name.
            assertNull(j2.get("main_" + k1));

            // The handler picks the node by the shard key among the node names.
            for (String shard : new String[] {"s0", "s1"}) {
                // Worked value: "s0".hashCode() is 3613, which is odd, so n2; "s1" is 3614, which
                // is even, so n1; the loop therefore covers both nodes.
                String expected = Math.floorMod(shard.hashCode(), 2) == 0 ? "n1" : "n2";
                CacheKey key = new CacheKey(k1, "main", shard);
                assertEquals(expected, CacheUtil.getNodeName("iam", "main", key));
                // The shard key overrides the hash: with s0 the value for k1 goes to n2 even
                // though k1 hashes to n1, and with s1 it overwrites "one" on n1.
                store.setValue(key, shard);
                assertEquals(shard, (expected.equals("n1") ? j1 : j2).get("main_" + k1));
                assertEquals(shard, store.getValueAsString(key));
            }
        }
    }

    /**
     * Extends JedisNodeImpl, so it counts as a node class even though it adds nothing.
     */
    static class SubNode extends com.zoho.iam.cache.redis.impl.JedisNodeImpl {
        SubNode(String name, String ip, int port, java.util.Properties props, String client) { super(name, ip, port, props, client); }
    }

    /**
     * Has the same constructor parameters as a node but no node ancestor, so the check cannot pass
     * on constructor shape alone.
     */
    static class NotANode {
        NotANode(String name, String ip, int port, java.util.Properties props, String client) { }
    }

    @Test
    void componentTakesNodeClassesAtAnyDepthOnly() throws Exception {
        assertTrue(CacheConstants.CacheComponent.REDIS.isValidImplementation(SubNode.class.getName()));
        assertFalse(CacheConstants.CacheComponent.REDIS.isValidImplementation(NotANode.class.getName()));
    }

    @Test
    void serviceHandlerSuppliesTheComponent() throws Exception {
        int before = RecordingHandler.componentCalls;
        CacheUtil.getCacheCluster("custom", "main");
        // Building the custom cluster asks the registered RecordingHandler for the component
        // twice; settings() dropped any earlier build, so the cluster is built right here.
        assertEquals(before + 2, RecordingHandler.componentCalls);
    }

    @Test
    void clearResetAndReloadRebuildFromCurrentSettings() throws Exception {
        CacheCluster iam = CacheUtil.getCacheCluster("iam", "main");
        CacheCluster custom = CacheUtil.getCacheCluster("custom", "main");
        // The settings do not yet contain a pool named later.
        assertThrows(CacheException.class, () -> CacheUtil.getCacheCluster("iam", "later"));

        // A pool that failed stays failed until it is cleared, then is built from the new settings.
        JSONObject pools = new JSONObject().put("main", twoNodes()).put("later", twoNodes());
        // write replaces the file but, unlike configure, leaves built and failed clusters in
        // place.
        RedisTestServers.write(false, new JSONObject().put("iam", pools).put("custom", pools));
        assertThrows(CacheException.class, () -> CacheUtil.getCacheCluster("iam", "later"));
        CacheUtil.clearCacheConfig("IAM", "Later");
        assertNotNull(CacheUtil.getCacheCluster("iam", "later"));

        CacheUtil.clearCacheConfig("iam", "main");
        assertNotSame(iam, CacheUtil.getCacheCluster("iam", "main"));
        // A destroyed cluster's pools are closed.
        CacheException closed = assertThrows(CacheException.class, () -> ((RedisNode) iam.getNode("n1")).get("x"));
        assertTrue(closed.getMessage().startsWith("C105"));

        CacheCluster main = CacheUtil.getCacheCluster("iam", "main");
        // Clears only the iam service, in any letter case, so custom keeps its instance.
        CacheUtil.resetService("IAM");
        assertNotSame(main, CacheUtil.getCacheCluster("iam", "main"));
        assertSame(custom, CacheUtil.getCacheCluster("custom", "main"));

        // reset walks every service, each removed while it iterates.
        CacheUtil.reset();
        assertNotSame(custom, CacheUtil.getCacheCluster("custom", "main"));
    }
}
