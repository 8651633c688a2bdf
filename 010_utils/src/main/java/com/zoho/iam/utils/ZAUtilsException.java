package com.zoho.iam.utils;

/**
 * The class that handles ZAUtils exception and returns the description or details about the exception.
 */
public class ZAUtilsException extends Exception {

    private final ZAUErrorCode exceptionType;
    private final String info;

    public ZAUtilsException(ZAUErrorCode exceptionType) {
        super(exceptionType.getDescription());
        this.exceptionType = exceptionType;
        this.info = "";
    }

    public ZAUtilsException(ZAUErrorCode exceptionType, String info) {
        super(exceptionType.getDescription() + ": " + info);
        this.exceptionType = exceptionType;
        this.info = info;
    }

    /**
     * Gets error type.
     *
     * @return {@link ZAUErrorCode} The error type.
     */
    public ZAUErrorCode getErrorType() {
        return exceptionType;
    }

    /**
     * Gets info.
     *
     * @return String The additional information about the error.
     */
    public String getInfo() {
        return info;
    }

    /**
     * An enum consisting of different type of ZAUCodes
     * SAML - refers about SAML exceptions.
     * GL - refers about general exceptions.
     */
    public enum ZAUErrorCode {
        SAML001("Decryption failed"),
        SAML002("NameID not found"),
        SAML003("Exception occured during signature verification"),
        GL001("Invalid algorithm used"),
        GL002("Invalid key used"),
        GL003("Invalid provider used"),
        GL004("Invalid value used"),
        GL005("Empty/Null value"),
        GL006("Null value found"),
        GL007("Signing process failed"),
        GL008("Exception occured during generating certificate"),
        GL009("Invalid Base32 character");

        private final String description;

        ZAUErrorCode(String description) {
            this.description = description;
        }

        /**
         * Gets description of specified status code.
         *
         * @return String The description of the status code.
         */
        public String getDescription() {
            return description;
        }
    }
}
