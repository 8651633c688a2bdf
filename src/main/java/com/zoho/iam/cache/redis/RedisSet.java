/*
 * Maps the set operations of SetDataStructure onto a RedisNode. Each method resolves the node for
 * the CacheKey with getNode(key) and forwards key.getComputedKey() to the matching set call. List
 * arguments are converted to arrays and routed through the varargs overloads. Batched reads go
 * through RedisSetIterator, which asks sscan for one batch per cursor.
 */
package com.zoho.iam.cache.redis;

import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.CacheKey;
import com.zoho.iam.cache.datatype.SetDataStructure;
import com.zoho.iam.cache.entity.CacheIterator;
import com.zoho.iam.cache.entity.ScanResult;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to perform operations on Set data structure. Set is a collection of unique strings.
 */
public class RedisSet extends BasicRedisOperations implements SetDataStructure
{
	private static final Logger LOGGER = Logger.getLogger(RedisSet.class.getName());
	
	protected RedisSet(String serviceName, String poolName)
	{
		super(serviceName, poolName);
	}
	
	/**
	 * Builds a new instance on every call; nothing is kept per service and pool name here.
	 */
	public static RedisSet getInstance(String serviceName, String poolName)
	{
		return new RedisSet(serviceName, poolName);
	}

	@Override
	public void add(CacheKey key, String member) throws CacheException 
	{
		// The boolean from sadd is dropped, so adding a member that is already present looks the
		// same to the caller as adding a new one.
		getNode(key).sadd(key.getComputedKey(), member);
	}

	@Override
	public void add(CacheKey key, String... members) throws CacheException 
	{
		getNode(key).sadd(key.getComputedKey(), members);
	}

	@Override
	public void add(CacheKey key, List<String> values) throws CacheException 
	{
		add(key, convertToArray(values));
	}

	@Override
	public String fetchAndRemove(CacheKey key) throws CacheException 
	{
		// Pops at most one member and unwraps it. A null result and an empty set from spop, for
		// example for an empty key, both become null.
		Set<String> res = fetchAndRemove(key, 1);
		
		return res != null && !res.isEmpty() ? res.iterator().next() : null;
	}

	@Override
	public boolean isInSet(CacheKey key, String member) throws CacheException 
	{
		return getNode(key).sismember(key.getComputedKey(), member);
	}

	@Override
	public Set<String> fetchAndRemove(CacheKey key, int count) throws CacheException 
	{
		return getNode(key).spop(key.getComputedKey(), count);
	}

	@Override
	public CacheIterator<String> getValues(CacheKey key, int count, String matchPattern) throws CacheException 
	{
		return new RedisSetIterator(getNode(key), key, count, matchPattern);
	}

	@Override
	public CacheIterator<String> getAllValues(CacheKey key) throws CacheException 
	{
		// Passes count 0 and a null pattern, leaving the batch size and filtering to however sscan
		// treats those values.
		return new RedisSetIterator(getNode(key), key, 0, null);
	}

	@Override
	public Set<String> getSet(CacheKey key) throws CacheException 
	{
		return getNode(key).smembers(key.getComputedKey());
	}

	@Override
	public long getSize(CacheKey key) throws CacheException 
	{
		return getNode(key).scard(key.getComputedKey());
	}

	@Override
	public boolean deleteMember(CacheKey key, String member) throws CacheException 
	{
		return getNode(key).srem(key.getComputedKey(), member);
	}

	@Override
	public boolean deleteMembers(CacheKey key, List<String> members) throws CacheException 
	{
		return deleteMembers(key, convertToArray(members));
	}
	
	@Override
	public boolean deleteMembers(CacheKey key, String... members) throws CacheException 
	{
		return getNode(key).srem(key.getComputedKey(), members);
	}
	
	/**
	 * Walks the set in batches. Each generateNewResult call hands the previous cursor to sscan on
	 * the node captured at construction, together with the count and pattern kept by
	 * CacheIterator.
	 */
	private class RedisSetIterator extends CacheIterator<String>
	{
		private RedisNode node = null;
		
		public RedisSetIterator(RedisNode node, CacheKey key, int count, String pattern)
		{
			super(key, count, pattern);
			this.node = node;
		}

		@Override
		public ScanResult<String> generateNewResult(String oldCursor) 
		{
			try 
			{
				return node.sscan(key.getComputedKey(), oldCursor, this.count, this.pattern);
			} 
			catch (CacheException e) 
			{
				Logger.getLogger(RedisSetIterator.class.getName()).log(Level.WARNING, "Exception when scanning set of key {0}, exception {1}", new Object[] {key.getKey(), e});
				// The override declares no checked exception, so sscan's CacheException cannot
				// propagate. It is logged with the key and signalled to CacheIterator as null.
				return null;
			}
		}
	}
}
