/*
 * Contract for turning a string key into a long hash.
 */
package com.zoho.iam.cache;

public interface ClusterHash
{
	public long getHash(String key);
}
