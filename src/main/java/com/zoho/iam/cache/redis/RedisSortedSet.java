/*
 * Maps the sorted-set operations of SortedSetDataStructure onto a RedisNode, forwarding
 * key.getComputedKey() from each CacheKey to the matching sorted-set call on getNode(key). Pops,
 * range reads and counts pass the node's results straight through. The delete methods turn counts
 * into booleans, and decrements are sent as negative increments. Scans run through
 * RedisSortedSetIterator via zscan, and getSortedSet drains such an iterator into one in-memory
 * set.
 */
package com.zoho.iam.cache.redis;

import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.CacheKey;
import com.zoho.iam.cache.datatype.SortedSetDataStructure;
import com.zoho.iam.cache.entity.CacheIterator;
import com.zoho.iam.cache.entity.ScanResult;
import redis.clients.jedis.Tuple;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to perform operations on Sorted Set data structure. Sorted Set is a collection of unique strings 
 * (members) ordered by an associated score.
 */
public class RedisSortedSet extends BasicRedisOperations implements SortedSetDataStructure
{
	private static final Logger LOGGER = Logger.getLogger(RedisSortedSet.class.getName());
	
	protected RedisSortedSet(String serviceName, String poolName)
	{
		super(serviceName, poolName);
	}
	
	public static RedisSortedSet getInstance(String serviceName, String poolName)
	{
		return new RedisSortedSet(serviceName, poolName);
	}
	
	/**
	 * Checks whether KEYS[1] exists, then builds a list of pairs whose first element is always a
	 * status pair. If no members are given in ARGV, the status is WOP. If the key is missing, the
	 * status is ACM-404. Otherwise the status is OK, followed by one pair of member and ZSCORE per
	 * ARGV entry in the given order. For ARGV a and b on an existing key, the reply is the status
	 * pair, then a with its score, then b with its score. The whole check runs atomically, so the
	 * scores come from a single snapshot.
	 */
	private static final LuaScript SORTEDSET_MULTI_GET_WITH_SCORE = new LuaScript("SORTEDSET_MULTI_GET_WITH_SCORE", 
			"local memCount=#ARGV "
			+ "local exist=tonumber(redis.call('EXISTS',KEYS[1])) "
			+ "local response={} "
			+ "if memCount == 0 then "
				+ "response[1]={'status','WOP'} "
			+ "elseif exist == 0 then "
				+ "response[1]={'status','ACM-404'} "
			+ "else "
				+ "response[1]={'status','OK'} "
          		+ "for i=1,memCount,1 do "
				+ "response[i+1]={ARGV[i],redis.call('ZSCORE',KEYS[1],ARGV[i])} "
            	+ "end "
          + "end "
          + "return response");

	@Override
	public void add(CacheKey key, double score, String member) throws CacheException 
	{
		getNode(key).zadd(key.getComputedKey(), score, member);
	}

	@Override
	public void add(CacheKey key, Map<String, Double> memberScore) throws CacheException 
	{
		getNode(key).zadd(key.getComputedKey(), memberScore);
	}

	@Override
	public Double getScore(CacheKey key, String member) throws CacheException 
	{
		return getNode(key).zscore(key.getComputedKey(), member);
	}

	@Override
	public Tuple fetchAndRemoveMax(CacheKey key) throws CacheException 
	{
		return getNode(key).zpopmax(key.getComputedKey());
	}

	@Override
	public Tuple fetchAndRemoveMin(CacheKey key) throws CacheException 
	{
		return getNode(key).zpopmin(key.getComputedKey());
	}

	/**
	 * Runs SORTEDSET_MULTI_GET_WITH_SCORE and gives one score per member in the given order, null
	 * for a member that is absent and for every member when the key is missing.
	 */
	@Override
	public List<Double> getScores(CacheKey key, String... members) throws CacheException 
	{	
		String[] params = new String[members.length + 1];
		params[0] = key.getComputedKey();
		System.arraycopy(members, 0, params, 1, members.length);
		List<?> response = (List<?>) getNode(key).eval(SORTEDSET_MULTI_GET_WITH_SCORE, 1, params);
		List<Double> scores = new ArrayList<Double>(members.length);
		for (int i = 0; i < members.length; i++)
		{
			Object score = response != null && i + 1 < response.size() ? ((List<?>) response.get(i + 1)).get(1) : null;
			scores.add(score != null ? Double.valueOf(score.toString()) : null);
		}
		return scores;
	}
	
	@Override
	public List<Double> getScores(CacheKey key, List<String> members) throws CacheException 
	{
		// Converts the list to an array and delegates to the varargs overload, so both forms
		// return the same result.
		return getScores(key,members.toArray(new String[members.size()]));
	}
	
	@Override
	public Set<String> getMultiValues(CacheKey key, long start, long stop) throws CacheException 
	{
		return getNode(key).zrange(key.getComputedKey(), start, stop);
	}

	@Override
	public Set<String> getMultiValuesInReverse(CacheKey key, long start, long stop) throws CacheException 
	{
		return getNode(key).zrevrange(key.getComputedKey(), start, stop);
	}

	@Override
	public Set<Tuple> getMultiValuesWithScore(CacheKey key, long start, long stop) throws CacheException 
	{
		return getNode(key).zrangewithscore(key.getComputedKey(), start, stop);
	}

	@Override
	public Set<Tuple> getMultiValuesWithScoreInReverse(CacheKey key, long start, long stop) throws CacheException
	{
		return getNode(key).zrevrangewithscore(key.getComputedKey(), start, stop);
	}

	@Override
	public CacheIterator<Tuple> getValues(CacheKey key, int count, String matchPattern) throws CacheException 
	{
		return new RedisSortedSetIterator(getNode(key), key, count, matchPattern);
	}
	
	@Override
	public Set<Tuple> fetchAndRemoveMax(CacheKey key, int count) throws CacheException 
	{		
		return getNode(key).zpopmax(key.getComputedKey(), count);
	}

	@Override
	public Set<Tuple> fetchAndRemoveMin(CacheKey key, int count) throws CacheException 
	{
		return getNode(key).zpopmin(key.getComputedKey(), count);
	}

	@Override
	public CacheIterator<Tuple> getAllValues(CacheKey key) throws CacheException 
	{
		// Passes count 0 and a null pattern, leaving the batch size and filtering to however zscan
		// treats those values.
		return new RedisSortedSetIterator(getNode(key), key, 0, null);
	}

	@Override
	public Set<Tuple> getSortedSet(CacheKey key) throws CacheException 
	{
		// Drains a full zscan walk into memory, so the cost grows with the size of the sorted set.
		// The HashSet keeps no score order, and it collapses repeats that a Redis scan may return.
		CacheIterator<Tuple> itr = getAllValues(key);
		
		Set<Tuple> result = new HashSet<Tuple>();
		
		while(itr.hasNext())
		{
			result.add(itr.next());
		}
		
		return result;
	}

	@Override
	public double increment(CacheKey key, String member) throws CacheException 
	{
		return incrementBy(key, member, 1D);
	}

	@Override
	public double incrementBy(CacheKey key, String member, double incrementValue) throws CacheException 
	{
		return getNode(key).zincrby(key.getComputedKey(), member, incrementValue);
	}

	@Override
	public double decrement(CacheKey key, String member) throws CacheException 
	{
		return decrementBy(key, member, 1D);
	}

	@Override
	public double decrementBy(CacheKey key, String member, double decrementValue) throws CacheException 
	{
		// Sent as a negative increment; decrementBy(key, m, 2.5) becomes zincrby with -2.5, and
		// decrement uses -1.
		return incrementBy(key, member, 0 - decrementValue);
	}

	@Override
	public long getSize(CacheKey key) throws CacheException 
	{
		return getNode(key).zcard(key.getComputedKey());
	}

	@Override
	public long getCount(CacheKey key, double minScore, double maxScore) throws CacheException 
	{
		return getNode(key).zcount(key.getComputedKey(), minScore, maxScore);
	}

	@Override
	public boolean deleteMember(CacheKey key, String member) throws CacheException 
	{
		// true only when zrem reports exactly one removal; a member that is absent gives 0 and so
		// false.
		return getNode(key).zrem(key.getComputedKey(), member) == 1;
	}

	@Override
	public boolean deleteMembers(CacheKey key, List<String> members) throws CacheException 
	{
		return deleteMembers(key, members.toArray(new String[members.size()]));
	}
	
	@Override
	public boolean deleteMembers(CacheKey key, String... members) throws CacheException 
	{
		// The removal count is discarded, so this returns true whenever zrem does not throw, even
		// if none of the members existed.
		getNode(key).zrem(key.getComputedKey(), members);
		
		return true;			
	}
	
	@Override
	public boolean deleteMembersByScore(CacheKey key, double min, double max) throws CacheException 
	{
		// The count of removed members is discarded; success means only that no exception was
		// thrown.
		getNode(key).zrembyscore(key.getComputedKey(), min, max);
			
		return true;
	}
	
	@Override
	public boolean deleteMembersByRank(CacheKey key, long start, long stop) throws CacheException 
	{
		// The count of removed members is discarded; success means only that no exception was
		// thrown.
		getNode(key).zrembyrank(key.getComputedKey(), start, stop);
		
		return true;
	}
	
	/**
	 * Walks the sorted set in batches. Each generateNewResult call gives the previous cursor to
	 * zscan on the captured node, together with the count and pattern held by CacheIterator, and
	 * the batch comes back as Tuple values of member and score.
	 */
	private class RedisSortedSetIterator extends CacheIterator<Tuple>
	{
		private RedisNode node = null;
		
		public RedisSortedSetIterator(RedisNode node, CacheKey key, int count, String pattern)
		{
			super(key, count, pattern);
			this.node = node;
		}

		@Override
		public ScanResult<Tuple> generateNewResult(String oldCursor) 
		{
			try 
			{
				return node.zscan(key.getComputedKey(), oldCursor, this.count, this.pattern);
			} 
			catch (CacheException e) 
			{
				Logger.getLogger(RedisSortedSetIterator.class.getName()).log(Level.WARNING, "Exception when scanning set of key {0}, exception {1}", new Object[] {key.getKey(), e});
				// zscan's CacheException cannot leave this override, so it is logged with the key
				// and reported to CacheIterator as null.
				return null;
			}
		}
	}
}
