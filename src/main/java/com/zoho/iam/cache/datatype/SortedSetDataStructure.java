package com.zoho.iam.cache.datatype;

import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.CacheKey;
import com.zoho.iam.cache.entity.CacheIterator;
import redis.clients.jedis.Tuple;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This holds different sorted set operations on cache
 * 
 *
 */
public interface SortedSetDataStructure extends BasicOperations {

    /**
     * This method used to add members with its score in the given sorted set key in cache
     * @param keyVal
     * @param score
     * @param member
     * @throws CacheException
     */
    void add(CacheKey keyVal, double score, String member) throws CacheException;

    /**
     * This method used to add members with its scores in the given sorted set key in cache
     * @param keyVal
     * @param memberScores
     * @throws CacheException
     */
    void add(CacheKey keyVal, Map<String, Double> memberScores) throws CacheException;

    /**
     * This method used to return the score of the member from cache
     * @param keyVal
     * @param member
     * @return
     * @throws CacheException
     */
    Double getScore(CacheKey keyVal, String member) throws CacheException;

    /**
     * This method used to fetch and remove the max ranked member from the given sorted set key in cache
     * @param keyVal
     * @return
     * @throws CacheException
     */
    Tuple fetchAndRemoveMax(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to fetch and remove the min ranked member from the given sorted set key in cache
     * @param keyVal
     * @return
     * @throws CacheException
     */
    Tuple fetchAndRemoveMin(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to get the score of the members from the given sorted set in cache
     * if the score not exists for member means, null will be returned
     * @param keyVal
     * @param member
     * @return
     * @throws CacheException
     */
    List<Double> getScores(CacheKey keyVal, String... member) throws CacheException;

    /**
     * This method used to get the score of the members from the given sorted set in cache
     * if the score not exists for member means, null will be returned
     * @param keyVal
     * @param members
     * @return
     * @throws CacheException
     */
    List<Double> getScores(CacheKey keyVal, List<String> members) throws CacheException;

    /**
     * This method used to retrieve ordered values between the specified indexes of the sorted set
     * @param keyVal
     * @param start
     * @param end
     * @return
     * @throws CacheException
     */
    Set<String> getMultiValues(CacheKey keyVal, long start, long end) throws CacheException;

    /**
     * This method used to retrieve reverse ordered values between the specified indexes of the sorted set
     * @param keyVal
     * @param start
     * @param end
     * @return
     * @throws CacheException
     */
    Set<String> getMultiValuesInReverse(CacheKey keyVal, long start, long end) throws CacheException;

    /**
     * This method used to retrieve ordered values between the specified indexes of the sorted set with score
     * @param keyVal
     * @param start
     * @param end
     * @return
     * @throws CacheException
     */
    Set<Tuple> getMultiValuesWithScore(CacheKey keyVal, long start, long end) throws CacheException;

    /**
     * This method used to retrieve reverse ordered values between the specified indexes of the sorted set with score
     * @param keyVal
     * @param start
     * @param end
     * @return
     * @throws CacheException
     */
    Set<Tuple> getMultiValuesWithScoreInReverse(CacheKey keyVal, long start, long end) throws CacheException;

    /**
     * This method used to iterate the sorted set with the given count to retrieve members and its score of the given sorted set 
     * @param keyVal
     * @param count
     * @param pattern
     * @return
     * @throws CacheException
     */
    CacheIterator<Tuple> getValues(CacheKey keyVal, int count, String pattern) throws CacheException;

    /**
     * This method used to fetch and remove specified number of elements from the sorted set key in the highest scores order 
     * @param keyVal
     * @param count
     * @return
     * @throws CacheException
     */
    Set<Tuple> fetchAndRemoveMax(CacheKey keyVal, int count) throws CacheException;
    
    /**
     * This method used to fetch and remove specified number of elements from the sorted set key in the lowest scores order 
     * @param keyVal
     * @param count
     * @return
     * @throws CacheException
     */
    Set<Tuple> fetchAndRemoveMin(CacheKey keyVal, int count) throws CacheException;
    
    /**
     * This method used to iterate the sorted set in the ascending order with its score from cache
     * @param keyVal
     * @return
     * @throws CacheException
     */
    CacheIterator<Tuple> getAllValues(CacheKey keyVal) throws CacheException;

    /**
     * This method used to get all members and its scores of the given sorted set from cache
     * @param keyVal
     * @return
     * @throws CacheException
     */
    Set<Tuple> getSortedSet(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to increment score of given member by 1 in the given sortedset.
     * If the member doesn't exists then it will add with score 1
     * @param keyVal
     * @param member
     * @return incremented value
     * @throws CacheException
     */
    double increment(CacheKey keyVal, String member) throws CacheException;
    
    /**
     * This method used to increment score of given member by amount in the given sortedset.
     * If the member doesn't exists then it will add with score amount
     * @param keyVal
     * @param member
     * @param amount
     * @return incremented value
     * @throws CacheException
     */
    double incrementBy(CacheKey keyVal, String member, double amount) throws CacheException;
    
    /**
     * This method used to decrement score of given member by 1 in the given sortedset.
     * If the member doesn't exists then it will add with score -1
     * @param keyVal
     * @param member
     * @return decremented value
     * @throws CacheException
     */
    double decrement(CacheKey keyVal, String member) throws CacheException;
    
    /**
     * This method used to decrement score of given member by amount in the given sortedset.
     * If the member doesn't exists then it will add with score -amount
     * @param keyVal
     * @param member
     * @param amount
     * @return decremented value
     * @throws CacheException
     */
    double decrementBy(CacheKey keyVal, String member, double amount) throws CacheException;
    
    /**
     * This method used to get the size of the sorted set in the specified key from cache
     * @param keyVal
     * @return
     * @throws CacheException
     */
    long getSize(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to get the count of the members with score between the given min and max exclusive
     * @param keyVal
     * @param min
     * @param max
     * @return
     * @throws CacheException
     */
    long getCount(CacheKey keyVal, double min, double max) throws CacheException;
    
    /**
     * This method used to remove the member in the sorted set
     * @param keyVal
     * @param member
     * @throws CacheException
     */
    boolean deleteMember(CacheKey keyVal, String member) throws CacheException;
    
    /**
     * This method used to remove the member in the sorted set
     * @param keyVal
     * @param members
     * @throws CacheException
     */
    boolean deleteMembers(CacheKey keyVal, List<String> members) throws CacheException;
    
    /**
     * This method used to remove the member in the sorted set
     * @param keyVal
     * @param members
     * @throws CacheException
     */
    boolean deleteMembers(CacheKey keyVal, String ...members) throws CacheException;
    
    /**
     * This method used to remove the member in the sorted set with given score range
     * @param keyVal
     * @param min
     * @param max
     * @throws CacheException
     */
    boolean deleteMembersByScore(CacheKey keyVal, double min, double max) throws CacheException;
    
    /**
     * This method used to remove the member in the sorted set with given index
     * @param keyVal
     * @param start
     * @param end
     * @throws CacheException
     */
    boolean deleteMembersByRank(CacheKey keyVal, long start, long end) throws CacheException;
}
