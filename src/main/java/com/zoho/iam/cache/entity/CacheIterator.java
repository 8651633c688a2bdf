/*
 * Walks a cursor-paged scan one element at a time. The first page is fetched lazily, on the first
 * hasNext() or next(), through the subclass's generateNewResult with the cursor "0", so a
 * subclass's own fields are assigned by then. next() reads the current page by index and, once
 * that page is used up, fetches the next one using the cursor saved from the previous result.
 */
package com.zoho.iam.cache.entity;

import com.zoho.iam.cache.CacheKey;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This is the generic class of different data structures of iterators 
 *
 * @param <T>
 */
public abstract class CacheIterator <T> implements Iterator<T>{

    private static final Logger LOGGER = Logger.getLogger(CacheIterator.class.getName());

    protected CacheKey key;
    protected String pattern;
    protected int count;
    protected String cursor = "0";
    protected ScanResult<T> currentResult;

    /**
     * Index of the next unread element in currentResult; reset to 0 whenever a new page arrives.
     */
    int pointer;

    private boolean started;
    
    /**
     * Constructor of this class
     * @param key
     * @param count
     * @param pattern
     */
    protected CacheIterator(CacheKey key, int count, String pattern) {
        this.key = key;
        this.count = count;
        this.pattern = pattern;
    }
    
    @Override
    public boolean hasNext() {
        // Fetches the first page, then further pages while the current one is used up and the scan
        // is not complete, so an empty page of an unfinished scan is skipped.
        while (!started || (currentResult != null && currentResult.getResult().size() <= pointer && !currentResult.isCompleteIteration())) {
            started = true;
            updateNewResult();
        }
        return currentResult != null && currentResult.getResult().size() > pointer;
    }
    
    private void updateNewResult() {
        currentResult = generateNewResult(cursor);
        if(currentResult != null) {
            cursor = currentResult.getCursor();
            pointer = 0;
        }
    }
    
    @Override
    public T next() {
        try {
            // Reads at pointer, then advances it; an exhausted scan or a null page gives null.
            return hasNext() ? currentResult.getResult().get(pointer++) : null;

        } catch (Exception e) {
            // Any failure during the fetch or read is logged and turned into a null return, so
            // callers never see an exception from next().
            LOGGER.log(Level.WARNING, "Exception when fetching next value for iterator key {0} , exception  : {1}", 
                    new Object[] {key.getKey(), e});
        }
        return null;
    }
    
    /**
     * This method used to generate the next result of the scan iteration
     * @param currentOffset to pass the current offset in each iteration
     * @return the list of entry maps
     */
    public abstract ScanResult<T> generateNewResult (String currentOffset);
}
