/*
 * One page of a cursor-paged scan: the cursor to ask for the next page and the items of this
 * page. The cursor "0" marks the last page.
 */
package com.zoho.iam.cache.entity;

import java.util.ArrayList;
import java.util.List;

public class ScanResult<T> {

    private static final String COMPLETE_CURSOR = "0";

    private final String cursor;
    private final List<T> result;

    public ScanResult(String cursor, List<T> result) {
        this.cursor = cursor;
        this.result = result != null ? result : new ArrayList<T>();
    }

    public String getCursor() {
        return cursor;
    }

    public List<T> getResult() {
        return result;
    }

    public boolean isCompleteIteration() {
        return COMPLETE_CURSOR.equals(cursor);
    }
}
