/*
 * Tests JedisNodeImpl through nodes built from settings for the pool split. n1 writes to one
 * server and, through readcluster, reads from a replica of it; n2 uses a third server. Both nodes
 * allow two active connections and have instrumentation on. Because n1 reads from the replica,
 * tests call awaitReplica after a write and before reading it back. Command counters from INFO
 * commandstats show which server a call reached.
 */
package com.zoho.iam.cache.redis.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.iam.cache.CacheCluster;
import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.CacheUtil;
import com.zoho.iam.cache.RedisTestServers;
import com.zoho.iam.cache.monitoring.WrappedJedis;
import com.zoho.iam.cache.redis.LuaScript;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.StreamEntry;
import redis.clients.jedis.StreamEntryID;

/** Nodes built from settings with instrumentation on; n1 reads from a read-only replica. */
class JedisNodeImplTest {

    static RedisTestServers servers;
    /**
     * Ports of the primary, its replica and the second server.
     */
    static int p1, replica, p2;

    @BeforeAll
    static void start() throws Exception {
        servers = new RedisTestServers();
        p1 = servers.start();
        // Started with --replicaof, so start returns only once the replica's link to p1 is up.
        replica = servers.start("--replicaof", "127.0.0.1", String.valueOf(p1));
        p2 = servers.start();
        RedisTestServers.configure(true, new JSONObject().put("iam", new JSONObject().put("split", RedisTestServers.pool(
                RedisTestServers.node("n1", p1, "database=0,maxactive=2,readcluster=127.0.0.1:" + replica, 0, RedisTestServers.HALF),
                RedisTestServers.node("n2", p2, "database=0,maxactive=2", RedisTestServers.HALF + 1, Long.MAX_VALUE)))));
    }

    @AfterAll
    static void stop() throws Exception {
        servers.close();
    }

    static JedisNodeImpl node(String name) throws CacheException {
        return (JedisNodeImpl) CacheUtil.getNodeFromName("iam", "split", name);
    }

    /** Waits until the replica has applied everything the primary has written. */
    static void awaitReplica() throws Exception {
        try (Jedis p = RedisTestServers.jedis(p1); Jedis r = RedisTestServers.jedis(replica)) {
            // Pulls the primary's replication offset out of the INFO text; (?s) lets .* cross line
            // breaks.
            String offset = p.info("replication").replaceAll("(?s).*master_repl_offset:(\\d+).*", "$1");
            // Polls every 10 ms, with no upper bound, until the replica reports the same offset.
            while (!r.info("replication").contains("slave_repl_offset:" + offset)) {
                Thread.sleep(10);
            }
        }
    }

    static String calls(int port, String command) {
        try (Jedis j = RedisTestServers.jedis(port)) {
            // The second alternative matches the whole text when the command was never counted,
            // leaving an empty string, so "" means zero calls.
            return j.info("commandstats").replaceAll("(?s).*cmdstat_" + command + ":calls=(\\d+).*|(?s).*", "$1");
        }
    }

    @Test
    void readsGoToTheReplicaAndWritesToThePrimary() throws Exception {
        JedisNodeImpl n1 = node("n1");
        assertTrue(n1.set("k", "v"));
        awaitReplica();
        assertEquals("v", n1.get("k"));
        // The read reached the replica, and the primary counted no GET.
        assertEquals("1", calls(replica, "get"));
        assertEquals("", calls(p1, "get"));
    }

    @Test
    void streamsWithConsumerGroups() throws Exception {
        JedisNodeImpl n1 = node("n1");
        StreamEntryID first = n1.xadd("s", Collections.singletonMap("f", "1"));
        // Max length 100, with approximate trimming off.
        StreamEntryID second = n1.xadd("s", Collections.singletonMap("f", "2"), 100, false);
        awaitReplica();
        // xlen is a read, so it goes to the replica; hence the wait before it.
        assertEquals(2, n1.xlen("s"));
        List<StreamEntry> all = n1.xrange("s", "-", "+", 10);
        assertEquals(second, all.get(1).getID());
        assertEquals(first, n1.xrange("s", first.toString(), "+", 1).get(0).getID());
        // Reading after first returns the second entry, whose field f is 2.
        assertEquals("2", n1.xread("s", first).getFields().get("f"));

        // new StreamEntryID() is 0-0, so the group starts before both entries.
        assertTrue(n1.xgroupCreate("s", "g", new StreamEntryID()));
        // Creating the same group again fails with an RSG101-prefixed message.
        CacheException busy = assertThrows(CacheException.class, () -> n1.xgroupCreate("s", "g", new StreamEntryID()));
        assertTrue(busy.getMessage().startsWith("RSG101"));

        // UNRECEIVED_ENTRY asks for entries never delivered to the group, so the first call gets
        // first and the second call gets the one that is left.
        assertEquals(first, n1.xreadGroup("g", StreamEntryID.UNRECEIVED_ENTRY, "c1", "s").getID());
        assertEquals(1, n1.xreadGroup("s", StreamEntryID.UNRECEIVED_ENTRY, "g", "c1", 10).size());
        awaitReplica();
        // Both deliveries are pending for c1; the group state was written on the primary, so the
        // wait lets the replica see it.
        assertEquals(2, n1.xpending("s", "g", "c1", null, null, 10).size());
        assertEquals(first, n1.xclaim("s", "g", "c2", 0, 0, 0, false, first).get(0).getID());
        assertEquals(1, n1.xack("s", "g", first));
        // After first was claimed by c2, c1 still had one pending entry, and that count is what
        // the delete returns.
        assertEquals(1, n1.xgroupDeleteConsumer("s", "g", "c1"));
        assertEquals(1, n1.xgroupDestroy("s", "g"));
    }

    @Test
    void oneScriptRunsOnEveryNodeAndAfterAFlush() throws Exception {
        LuaScript script = new LuaScript("echo", "return ARGV[1]");
        // The same script object runs on two different servers.
        assertEquals("a", node("n1").eval(script, 0, "a"));
        assertEquals("b", node("n2").eval(script, 0, "b"));
        try (Jedis j = RedisTestServers.jedis(p2)) {
            // Flushing p2's script cache means the next call there runs without a cached copy of
            // the script.
            j.scriptFlush();
        }
        assertEquals("c", node("n2").eval(script, 0, "c"));
    }

    @Test
    void instrumentedConnectionsAreTimedAndReturned() throws Exception {
        JedisNodeImpl n2 = node("n2");
        List<LogRecord> records = Collections.synchronizedList(new ArrayList<>());
        Logger log = Logger.getLogger("com.zoho.instrument.redis.RedisConnectionCall");
        Handler handler = new Handler() {
            public void publish(LogRecord r) { records.add(r); }
            public void flush() { }
            public void close() { }
        };
        // FINE must be enabled for the records to reach the handler.
        log.setLevel(Level.FINE);
        log.addHandler(handler);
        try {
            for (int i = 0; i < 5; i++) {
                n2.incr("counter");
            }
            // one record for each borrow and one for each command
            assertEquals(10, records.size());
        } finally {
            // Removed in finally so that later tests log nothing into this list.
            log.removeHandler(handler);
        }
        // With instrumentation on, a borrowed connection is a WrappedJedis; returning it leaves no
        // active connection.
        WrappedJedis wrapped = (WrappedJedis) n2.getResource();
        n2.returnResource(wrapped);
        assertEquals(0, n2.connectionPool.getNumActive());
    }

    @Test
    void destroyClosesBothPools() throws Exception {
        CacheCluster cluster = CacheUtil.getCacheCluster("iam", "split");
        JedisNodeImpl n1 = (JedisNodeImpl) cluster.getNode("n1");
        // n1 has a separate read pool for the replica.
        assertNotSame(n1.connectionPool, n1.readConnectionPool);
        CacheUtil.clearCacheConfig("iam", "split");
        assertTrue(n1.connectionPool.isClosed());
        assertTrue(n1.readConnectionPool.isClosed());
    }
}
