package com.zoho.iam.cache.datatype;

import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.CacheKey;
import com.zoho.iam.cache.entity.CacheIterator;

import java.util.List;

/**
 * 
 * This holds different list operations in cache
 * 
 *
 */
public interface ListDataStructure extends BasicOperations {
    
    /**
     * This method used to add a new value at end of list in cache 
     * @param keyVal
     * @param value
     * @throws CacheException
     */
    void add(CacheKey keyVal, String value) throws CacheException;
   
    /**
     * This will set or insert (depends on index)the given value at the specific index
     * @param keyVal Cache key
     * @param index This index should be between present length of the list (inclusive). 
     * @param value
     * @throws CacheException
     */
    void add(CacheKey keyVal, long index, String value) throws CacheException;
    
    /**
     * This method used to add a new values at end of list in cache without creating or deleting a list
     * @param keyVal
     * @param value
     * @throws CacheException
     */
    void addIfListExists(CacheKey keyVal, String value) throws CacheException;

    /**
     * This method used to add a new values at end of list in cache 
     * @param keyVal
     * @param values
     * @throws CacheException
     */
    void add(CacheKey keyVal, String ...values) throws CacheException;
    
    /**
     * This method used to add a new values at end of list in cache without creating or deleting a list
     * @param keyVal
     * @param values
     * @throws CacheException
     */
    void addIfListExists(CacheKey keyVal, String ...values) throws CacheException;

    /**
     * This method used to add a new values at end of list in cache
     * @param keyVal
     * @param values
     * @throws CacheException
     */
    void add(CacheKey keyVal, List<String> values) throws CacheException;
    
    /**
     * This method used to add a new values at end of list in cache without creating or deleting a list
     * @param keyVal
     * @param values
     * @throws CacheException
     */
    void addIfListExists(CacheKey keyVal, List<String> values) throws CacheException;
    
    /**
     * This method used to find the given value in the list and return its index
     * @param keyVal
     * @param value
     * @throws CacheException
     */
    long indexOf(CacheKey keyVal, String value) throws CacheException;
    
    /**
     * This method used to find the given value in the list and return its index
     * @param keyVal
     * @param value
     * @param rank 1 indicates from first
     * @throws CacheException
     */
    long indexOf(CacheKey keyVal, String value, int rank) throws CacheException;
    
    /**
     * This method used to retrieve the value of the Key with specific index
     * @param keyVal
     * @param index
     * @throws CacheException
     */
    String get(CacheKey keyVal, long index) throws CacheException;

    /**
     * This method used to fetch and remove the last inserted item from the given list key in cache
     * @param keyVal
     * @return
     * @throws CacheException
     */
    String fetchAndRemoveFromEnd(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to fetch and remove the first inserted item from the given list key in cache
     * @param keyVal
     * @return
     * @throws CacheException
     */
    String fetchAndRemoveFromStart(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to retrieve values of the given list with specified index which are sorted 
     * @param keyVal
     * @param start
     * @param end
     * @throws CacheException
     */
    List<String> getMultiValues(CacheKey keyVal, long start, long end) throws CacheException;
    
    /**
     * This method used to get list of values from the given key iteratively in the ascending order
     * @param keyVal
     * @param count
     * @return
     * @throws CacheException
     */
    CacheIterator<String> getValues(CacheKey keyVal, int count) throws CacheException;

    /**
     * This method used to fetch and remove specified number of items from the list in the key namespace form end;
     * if the number of requested elements greater than the number of elements in the list, all elements will be returned.
     * @param keyVal
     * @param count
     * @throws CacheException
     */
    List<String> fetchAndRemoveFromEnd(CacheKey keyVal, int count) throws CacheException;
    
    /**
     * This method used to fetch and remove specified number of items from the list in the key namespace form start;
     * if the number of requested elements greater than the number of elements in the list, all elements will be returned.
     * @param keyVal
     * @param count
     * @throws CacheException
     */
    List<String> fetchAndRemoveFromStart(CacheKey keyVal, int count) throws CacheException;
    
    /**
     * This method used to return all the values in the list in the ascending order
     * @param keyVal
     * @return
     * @throws CacheException
     */
    CacheIterator<String> getAllValues(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to retrieve all the elements in the list in the ascending order
     * @param keyVal
     * @return
     * @throws CacheException
     */
    List<String> getList(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to get the size of the list in the specified key
     * @param keyVal
     * @return
     * @throws CacheException
     */
    long getSize(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to remove the member in the list
     * @param keyVal
     * @param member
     * @throws CacheException
     */
    void deleteMember(CacheKey keyVal, String member) throws CacheException;
    
    /**
     * This method used to remove the members in the list from the start of the list
     * @param keyVal
     * @param member
     * @param count
     * @throws CacheException
     */
    void deleteMemberFromStart(CacheKey keyVal, String member, int count) throws CacheException;
    
    /**
     * This method used to remove the members in the list from the end of the list
     * @param keyVal
     * @param member
     * @param count
     * @throws CacheException
     */
    void deleteMemberFromEnd(CacheKey keyVal, String member, int count) throws CacheException;

    /**
     * This will trim the list in the given key with the specific index
     * @param keyVal
     * @param start
     * @param end
     * @throws CacheException
     */
    void trim(CacheKey keyVal, long start, long end) throws CacheException;
}
