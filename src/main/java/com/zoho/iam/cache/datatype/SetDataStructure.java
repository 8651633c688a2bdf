package com.zoho.iam.cache.datatype;

import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.CacheKey;
import com.zoho.iam.cache.entity.CacheIterator;

import java.util.List;
import java.util.Set;

/**
 * This holds different set operations
 * 
 *
 */
public interface SetDataStructure extends BasicOperations {

    /**
     * This method used to add the provided value in the given key set
     * @param keyVal
     * @param value
     * @throws CacheException
     */
    void add(CacheKey keyVal, String value) throws CacheException;
    
    /**
     * This method used to add the provided value in the given key set
     * @param keyVal
     * @param values
     * @throws CacheException
     */
    void add(CacheKey keyVal, String ...values) throws CacheException;

    /**
     * This method used to add the provided value in the given key set
     * @param keyVal
     * @param values
     * @throws CacheException
     */
    void add(CacheKey keyVal, List<String> values) throws CacheException;
    
    /**
     * This method used to retrieve and remove randomly a string from the given set key
     * @param keyVal
     * @throws CacheException
     */
    String fetchAndRemove(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to check whether the given value is in the set of given key
     * @param keyVal
     * @param value
     * @return
     * @throws CacheException
     */
    boolean isInSet(CacheKey keyVal, String value) throws CacheException;
    
    /**
     * This method used to retrieve the specified number of members in a set and also remove it from this set
     * @param keyVal
     * @param count
     * @return set of members removed from the given set
     * @throws CacheException
     */
    Set<String> fetchAndRemove(CacheKey keyVal, int count) throws CacheException;
    
    /**
     * This method used to iterate the set with the given count to retrieve the subset of the given set 
     * @param keyVal
     * @param count
     * @param pattern
     * @return
     * @throws CacheException
     */
    CacheIterator<String> getValues(CacheKey keyVal, int count, String pattern) throws CacheException;
    
    /**
     * This method used to return all members in the given set from cache
     * @param keyVal
     * @return
     * @throws CacheException
     */
    CacheIterator<String> getAllValues(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to return all members in a set from cache
     * @param keyVal
     * @return
     * @throws CacheException
     */
    Set<String> getSet(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to get the size of the set in the specified key from cache
     * @param keyVal
     * @return
     * @throws CacheException
     */
    long getSize(CacheKey keyVal) throws CacheException;

    /**
     * This method used to remove a member from the specified set
     * @param keyVal
     * @param member
     * @throws CacheException
     */
    boolean deleteMember(CacheKey keyVal, String member) throws CacheException;
    
    /**
     * This method used to remove members from the specified set
     * @param keyVal
     * @param members
     * @throws CacheException
     */
    boolean deleteMembers(CacheKey keyVal, List<String> members) throws CacheException;
    
    /**
     * This method used to remove members from the specified set
     * @param keyVal
     * @param members
     * @throws CacheException
     */
    boolean deleteMembers(CacheKey keyVal, String ...members) throws CacheException;
}
