package com.zoho.iam.cache.datatype;

import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.CacheKey;

import java.util.List;
import java.util.Map;

/**
 * This holds Key Value operations in cache
 * 
 *
 */
public interface KeyValueStore extends BasicOperations {

    /**
     * This method used to set a byte[] value for the provided key
     * @param keyVal
     * @param value
     * @throws CacheException
     */
    void setValue(CacheKey keyVal, byte[] value) throws CacheException;

    /**
     * This method used to set a string value for the provided key
     * @param keyVal
     * @param value
     * @throws CacheException
     */
    void setValue(CacheKey keyVal, String value) throws CacheException;
    
    /**
     * This method used to set a byte[] value for the provided key in sync mode
     * @param keyVal
     * @param value
     * @throws CacheException
     */
    void setValueSynchronously(CacheKey keyVal, byte[] value) throws CacheException;

    /**
     * This method used to set a string value for the given key in sync mode
     * @param keyVal
     * @param value
     * @throws CacheException
     */
    void setValueSynchronously(CacheKey keyVal, String value) throws CacheException;

    /**
     * This method used to set an expiring byte[] value for the given key
     * @param keyVal
     * @param value
     * @param expiryInSeconds
     * @throws CacheException
     */
    void setValueWithExpiry(CacheKey keyVal, byte[] value, int expiryInSeconds) throws CacheException;

    /**
     * This method used to set an expiring string value for the given key
     * @param keyVal
     * @param value
     * @param expiryInSeconds
     * @throws CacheException
     */
    void setValueWithExpiry(CacheKey keyVal, String value, int expiryInSeconds) throws CacheException;
    
    /**
     * This method used to set values of the given keys
     * @param keyValues
     * @throws CacheException
     */
    void setMultipleValues(Map<CacheKey, String> keyValues) throws CacheException;
    
    /**
     * This method used to set values of the given keys
     * @param keyValues
     * @throws CacheException
     */
    void setMultipleByteValues(Map<CacheKey, byte[]> keyValues) throws CacheException;

    /**
     * This method used to retrieve the byte[] value for the given key
     * @param keyVal
     * @return
     * @throws CacheException
     */
    byte[] getValueAsBytes(CacheKey keyVal) throws CacheException;

    /**
     * This method used to retrieve the string value for the given key
     * @param keyVal
     * @return
     * @throws CacheException
     */
    String getValueAsString(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to get partial values of the given key.
     * start and end holds the offset of individual byte whether it should be included or not
     * @param keyVal
     * @param start
     * @param end
     * @return
     * @throws CacheException
     */
    byte[] getValueAsBytes(CacheKey keyVal, long start, long end) throws CacheException;

    /**
     * This method used to get partial values of the given key.
     * start and end holds the offset of individual character whether it should be included or not
     * @param keyVal
     * @param start
     * @param end
     * @return
     * @throws CacheException
     */
    String getValueAsString(CacheKey keyVal, long start, long end) throws CacheException;
    
    /**
     * This method used to retrieve values of the given keys from cache
     * @param keyVals
     * @return Map contains key as cache key and string as its value
     * @throws CacheException
     */
    Map<CacheKey, String> getMultipleValues(List<CacheKey> keyVals) throws CacheException;
    
    /**
     * This method used to retrieve byte values of the given keys from cache
     * @param keyVals
     * @return Map contains key as cache key and string as its value
     * @throws CacheException
     */
    Map<CacheKey, String> getMultipleByteValues(List<CacheKey> keyVals) throws CacheException;

    /**
     * This method used to increment value of the given key by 1.
     * If the key doesn't exists or the existing value is not number, this will create key with 0 and increment by one.
     * @param keyVal
     * @return returns incremented value
     * @throws CacheException
     */
    long increment(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to increment value of the given key by the amount specified.
     * If the key doesn't exists or the existing value is not number, this will create key with 0 and increment by amount.
     * @param keyVal
     * @param amount
     * @return returns incremented value
     * @throws CacheException
     */
    long incrementBy(CacheKey keyVal, long amount) throws CacheException;
    
    /**
     * This method used to decrement value of the given key by 1.
     * If the key doesn't exists or the existing value is not number, this will create key with 0 and decrement by one.
     * @param keyVal
     * @return returns decremented value
     * @throws CacheException
     */
    long decrement(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to decrement value of the given key by the amount specified.
     * If the key doesn't exists or the existing value is not number, this will create key with 0 and decrement by amount.
     * @param keyVal
     * @param amount
     * @return returns decremented value
     * @throws CacheException
     */
    long deccrementBy(CacheKey keyVal, long amount) throws CacheException;
}
