package com.zoho.iam.cache.datatype;

import com.zoho.iam.cache.CacheException;
import com.zoho.iam.cache.CacheKey;

/**
 * 
 * This interface holds basic cache operation with respect to key in cache
 *
 */
public interface BasicOperations {

    /**
     * This method used to delete the given key in cache
     * @param keyVal
     * @throws CacheException
     */
    void deleteKey(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to delete the given key in cache in sync mode
     * @param keyVal
     * @throws CacheException
     */
    boolean deleteKeySynchronously(CacheKey keyVal) throws CacheException;
    
    /**
     * This method used to set the provided expiry time for given key
     * @param keyVal
     * @param expiryInSeconds
     * @throws CacheException
     */
    void setTTL(CacheKey keyVal, int expiryInSeconds) throws CacheException;
    
    /**
     * This method used to verify whether the given key is existed in cache
     * @param keyVal
     * @throws CacheException
     */
    boolean isKeyExists(CacheKey keyVal) throws CacheException;

}
