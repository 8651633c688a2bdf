// Stand-in for the resource layer's exception and its error codes.
package com.zoho.resource;

import com.adventnet.iam.IAMException;

public class ResourceException extends IAMException {
    private static final long serialVersionUID = 1L;

    public enum ResourceErrorCode implements IAMException.ErrorCode {
        Z101, Z102;

        @Override
        public String getErrorCode() {
            return name();
        }
    }

    public ResourceException(ResourceErrorCode code) {
        super(code);
    }
}
