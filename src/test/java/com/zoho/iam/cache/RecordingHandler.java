package com.zoho.iam.cache;

import com.zoho.accounts.cache.framework.CacheHandlerImpl;
import com.zoho.iam.cache.CacheConstants.CacheComponent;

/** A service handler that records being asked for the component implementation. */
public class RecordingHandler extends CacheHandlerImpl {

    static volatile int componentCalls;

    public RecordingHandler() throws Exception {
    }

    @Override
    public CacheComponentImpl getCacheComponentImpl(CacheComponent component) {
        componentCalls++;
        return super.getCacheComponentImpl(component);
    }
}
