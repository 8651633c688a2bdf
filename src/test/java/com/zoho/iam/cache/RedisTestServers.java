/*
 * Runs real redis-server child processes for tests and produces the JSON settings that the cache
 * layer reads. Each instance owns the processes it starts and one temporary directory for their
 * logs and working files. close resets the cache layer, stops the processes and removes that
 * directory. The static helpers build node and pool JSON. configure writes the file and resets, so
 * the next lookup builds from it, while write only replaces the file.
 */
package com.zoho.iam.cache;

import com.zoho.accounts.cache.framework.CacheHandlerImpl;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

/**
 * Test helper: starts redis-server processes on free loopback ports and writes the settings file
 * that the default handler reads. Its static block points the handler at that file before
 * CacheUtil is first loaded, and registers RecordingHandler for the service "custom".
 */
public final class RedisTestServers implements AutoCloseable {

    /**
     * Split point of the hash range in the tests: one node takes 0..HALF and the other takes
     * HALF+1..Long.MAX_VALUE.
     */
    public static final long HALF = Long.MAX_VALUE / 2;
    static final Path SETTINGS;

    static {
        try {
            SETTINGS = Files.createTempFile("cache-settings", ".json");
            SETTINGS.toFile().deleteOnExit();
            System.setProperty(CacheHandlerImpl.SETTINGS_PROPERTY, SETTINGS.toString());
            // Writes a file with no clusters, so the path named by the property always holds
            // readable settings.
            configure(false, new JSONObject());
        } catch (Exception e) {
            // If this fails, the class stays unusable for the rest of the run.
            throw new ExceptionInInitializerError(e);
        }
    }

    private final List<Process> processes = new ArrayList<>();
    private final Path dir = Files.createTempDirectory("redis-test");

    public RedisTestServers() throws Exception {
    }

    /** Starts one server with the given extra arguments and waits until it answers. */
    public int start(String... args) throws Exception {
        int port;
        // Binding port 0 on loopback gets a free port from the OS; the socket is then closed so
        // that redis-server can bind that port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        // An empty --save and --appendonly no stop the server from persisting data, and
        // --daemonize no keeps each server a child process that close can stop.
        List<String> cmd = new ArrayList<>(Arrays.asList("redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1",
                "--save", "", "--appendonly", "no", "--daemonize", "no", "--dir", dir.toString()));
        // Extra arguments go last, for example --replicaof host port for a replica.
        cmd.addAll(Arrays.asList(args));
        processes.add(new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir.toFile(), port + ".log")).start());
        for (int i = 0; ; i++) {
            try (Jedis j = new Jedis("127.0.0.1", port)) {
                // A primary is ready as soon as it answers; a replica is ready only once its link
                // to the primary reports up.
                if (!j.info("replication").contains("role:slave") || j.info("replication").contains("master_link_status:up")) {
                    return port;
                }
            } catch (Exception e) {
                // Refused connections are retried every 50 ms, and after more than 100 failed
                // tries the last error is thrown.
                if (i > 100) {
                    throw e;
                }
            }
            Thread.sleep(50);
        }
    }

    public static Jedis jedis(int port) {
        return new Jedis("127.0.0.1", port);
    }

    public static JSONObject node(String name, int port, String props, long start, long end) {
        return new JSONObject().put("node_name", name).put("server_ip_port", "127.0.0.1:" + port).put("cache_type", "redis")
                .put("cache_properties", props).put("nodeRange", new JSONArray().put(new JSONObject().put("start", start).put("end", end)));
    }

    public static JSONObject pool(JSONObject... nodes) {
        return new JSONObject().put("is_enabled", true).put("clusterNode", new JSONArray(Arrays.asList(nodes)));
    }

    /** Writes the settings (clusters: service to pool to cluster JSON) and drops every built cluster. */
    public static void configure(boolean instrumentation, JSONObject clusters) throws Exception {
        write(instrumentation, clusters);
        CacheUtil.reset();
    }

    static void write(boolean instrumentation, JSONObject clusters) throws Exception {
        // Maps the service custom to RecordingHandler, so clusters for that service are built
        // through it.
        JSONObject settings = new JSONObject().put("deployment", "test").put("instrumentation", instrumentation)
                .put("handlers", new JSONObject().put("custom", RecordingHandler.class.getName())).put("clusters", clusters);
        Files.write(SETTINGS, settings.toString().getBytes("UTF-8"));
    }

    @Override
    public void close() throws Exception {
        // Drops built clusters first, so their pools close before the servers go away.
        CacheUtil.reset();
        for (Process p : processes) {
            p.destroy();
            // Waits for each process to exit before its log file is deleted.
            p.waitFor();
        }
        for (File f : dir.toFile().listFiles()) {
            f.delete();
        }
        Files.delete(dir);
    }
}
