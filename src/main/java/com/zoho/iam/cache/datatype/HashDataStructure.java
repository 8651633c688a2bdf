package com.zoho.iam.cache.datatype;

import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.CacheKey;
import com.zoho.iam.cache.entity.CacheIterator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * This holds different hash operations in cache
 * 
 *
 */
public interface HashDataStructure extends BasicOperations {

    /**
     * This method used to set a value in field for the given hash key in cache
     * @param hashKey
     * @param field
     * @param value
     * @throws CacheException
     */
    void setValue(CacheKey hashKey, String field, String value) throws CacheException;
    
    /**
     * This method used to set multiple values in fields for the given hash key in cache
     * @param hashKey
     * @param fieldValues
     * @throws CacheException
     */
    void setMultiValues(CacheKey hashKey, HashMap<String, String> fieldValues) throws CacheException;
    
    /**
     * This method used to retrieve a value from field of hash key in cache if the field does not exists, null will be returned 
     * @param hashKey
     * @param field
     * @return
     * @throws CacheException
     */
    String getValue(CacheKey hashKey, String field) throws CacheException;
    
    /**
     * This method used to retrieve values from the fields of hash key in cache
     * field not exists will be ignored
     * @param hashKey
     * @param field
     * @return
     * @throws CacheException
     */
    Map<String, String> getMultiValues(CacheKey hashKey, String... field) throws CacheException;
    
    /**
     * This method used to retrieve values from the fields of hash key in cache
     * field not exists will be ignored
     * @param hashKey
     * @param field
     * @return
     * @throws CacheException
     */
    Map<String, String> getMultiValues(CacheKey hashKey, List<String> field) throws CacheException;
    
    /**
     * This method used to pattern matching iteration of hash key with the given count to retrieve fields and its values of the given hash key 
     * @param hashKey
     * @param count
     * @param pattern
     * @return
     * @throws CacheException
     */
    CacheIterator<Map.Entry<String, String>> getValues(CacheKey hashKey, int count, String pattern) throws CacheException;
    
    /**
     * This method used to iterate the hash key to retrieve fields and its values of the given hash key 
     * @param hashKey
     * @return
     * @throws CacheException
     */
    CacheIterator<Map.Entry<String, String>> getAllValues(CacheKey hashKey) throws CacheException;

    /**
     * This method used to retrieve all fields and its values of the given hash key 
     * @param hashKey
     * @return
     * @throws CacheException
     */
    Map<String, String> getHashMap(CacheKey hashKey) throws CacheException;
    
    /**
     * This method used to increment a value of the given field by 1 in the given hash key.
     * If the hash key or the field doesn't exists or the existing value is not number, this will create specified field with 0 and increment by one.
     * @param hashKey
     * @return return incremented value
     * @throws CacheException
     */
    long increment(CacheKey hashKey, String field) throws CacheException;
    
    /**
     * This method used to increment a value of the given field by the amount in the given hash key.
     * If the hash key or the field doesn't exists or the existing value is not number, this will create specified field with 0 and increment by amount.
     * @param hashKey
     * @param field
     * @param amount
     * @return returns incremented value
     * @throws CacheException
     */
    long incrementBy(CacheKey hashKey, String field, long amount) throws CacheException;
    
    /**
     * This method used to decrement a value of the given field by 1 in the given hash key.
     * If the hash key or the field doesn't exists or the existing value is not number, this will create specified field with 0 and decrement by one.
     * @param hashKey
     * @return return decremented value
     * @throws CacheException
     */
    long decrement(CacheKey hashKey, String field) throws CacheException;
    
    /**
     * This method used to decrement a value of the given field by the amount in the given hash key.
     * If the hash key or the field doesn't exists or the existing value is not number, this will create specified field with 0 and decrement by amount.
     * @param hashKey
     * @param field
     * @param amount
     * @return return decremented value
     * @throws CacheException
     */
    long decrementBy(CacheKey hashKey, String field, long amount) throws CacheException;
    
    /**
     * This method used to get the count of the given hash key fields from cache
     * @param hashKey
     * @return
     * @throws CacheException
     */
    long getSize(CacheKey hashKey) throws CacheException;
    
    /**
     * This method used to remove a field from the given hash key
     * @param hashKey
     * @param field
     * @throws CacheException
     */
    boolean deleteMember(CacheKey hashKey, String field) throws CacheException;
    
    /**
     * This method used to remove field(s) from the given hash key
     * @param hashKey
     * @param members
     * @throws CacheException
     */
    boolean deleteMembers(CacheKey hashKey, List<String> members) throws CacheException;
    
    /**
     * This method used to remove field(s) from the given hash key
     * @param hashKey
     * @param members
     * @throws CacheException
     */
    boolean deleteMembers(CacheKey hashKey, String ...members) throws CacheException;
}
