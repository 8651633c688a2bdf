/*
 * Holds the default thresholds and flags: 500 multi-operations, 50 multi-identifiers, and both
 * flags false. The fields are protected so subclass constructors can overwrite them, and the
 * getters only read them.
 */
package com.zoho.iam.rest.config;

import java.util.logging.Logger;

/**
 * Default custom configuration values; subclasses may override them.
 */

public class ICRESTCustomConfiguration {

    private static final Logger LOGGER = Logger.getLogger(ICRESTCustomConfiguration.class.getName());

    protected int multiOperationsThreshold = 500;
    protected int multiIdentifiersThreshold = 50;
    /**
     * Boolean.FALSE is auto-unboxed, so both flags start as plain false.
     */
    protected boolean propagateStatusCode = Boolean.FALSE;
    protected boolean triggerAuthorizeForSubResources = Boolean.FALSE;

    public int getMultiOperationsThreshold() {
        return multiOperationsThreshold;
    }
    public int getMultiIdentifiersThreshold() {
        return multiIdentifiersThreshold;
    }
    public boolean isPropagateStatusCode() {
        return propagateStatusCode;
    }
    public boolean isTriggerAuthorizeForSubResources() {
        return triggerAuthorizeForSubResources;
    }

}
