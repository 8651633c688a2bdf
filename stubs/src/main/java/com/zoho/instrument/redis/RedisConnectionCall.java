/*
 * Stand-in for the outside instrumentation call that records one Redis connection use. It times
 * the call from start() to complete() and logs the duration at FINE, nothing more.
 */
package com.zoho.instrument.redis;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisConnectionCall {

	private static final Logger LOGGER = Logger.getLogger(RedisConnectionCall.class.getName());

	private final String host;
	private final String clusterNodeName;
	private final int db;
	private long startNanos;

	private RedisConnectionCall(String host, String clusterNodeName, int db) {
		this.host = host;
		this.clusterNodeName = clusterNodeName;
		this.db = db;
	}

	public static RedisConnectionCall newInstance(String host, String clusterNodeName, int db) {
		return new RedisConnectionCall(host, clusterNodeName, db);
	}

	public void start() {
		startNanos = System.nanoTime();
	}

	public void complete() {
		complete(null);
	}

	public void complete(Exception e) {
		long micros = (System.nanoTime() - startNanos) / 1000;
		LOGGER.log(Level.FINE, "redis call {0} db {1} on {2}: {3} us{4}",
				new Object[] {clusterNodeName, db, host, micros, e == null ? "" : ", failed: " + e});
	}
}
