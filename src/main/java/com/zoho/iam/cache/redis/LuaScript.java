/*
 * A named Lua script body and the SHA1 digest under which a Redis server has loaded it.
 */
package com.zoho.iam.cache.redis;

public class LuaScript {

	private final String name;
	private final String script;
	private volatile String sha;

	public LuaScript(String name, String script) {
		this.name = name;
		this.script = script;
	}

	public String getScript() {
		return script;
	}

	public String getSHA() {
		return sha;
	}

	public void setSHA(String sha) {
		this.sha = sha;
	}
}
