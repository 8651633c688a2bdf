// Stand-in for the identity server's exception with its error codes.
package com.adventnet.iam;

public class IAMException extends Exception {
    private static final long serialVersionUID = 1L;

    public interface ErrorCode {
        String getErrorCode();
    }

    public enum IAMErrorCode implements ErrorCode {
        U103, U104, U105, U106, U110, O101, Z101, G101, G103, G106, GM101;

        @Override
        public String getErrorCode() {
            return name();
        }
    }

    private final ErrorCode errorCode;
    private final String errorDescription;

    public IAMException(ErrorCode errorCode) {
        this(errorCode, null);
    }

    public IAMException(ErrorCode errorCode, String errorDescription) {
        super(errorCode.getErrorCode() + (errorDescription == null ? "" : ": " + errorDescription));
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public ErrorCode getErrorCodeObj() { return errorCode; }
    public String getErrorDescription() { return errorDescription; }
}
