/*
 * Lists the error kinds the API reports, each with the HTTP status code to answer with, a
 * lower-case code string and the message key used to look up its text. Every constant uses the
 * one-argument or boolean shorthand constructor, and both delegate to the (status, key)
 * constructor with a null key, so every key is derived from the constant's name. The boolean marks
 * errors whose message expects parameters; ICRESTException logs a warning when such an error's
 * message is looked up without parameters having been set.
 */
package com.zoho.iam.rest.exception;

public enum ICRESTErrorCode {

    INVALID_API_URI(400),
    REPRESENTATION_IS_NOT_DEFINED(400),
    INVALID_REPRESENTATION(400),
    COLLECTION_OBJECT_NOT_SUPPORTED(400),
    UNPROCESSABLE_API_REQUEST(422),
    UNSUPPORTED_OPERATION(405),
    TRY_AFTER_SOMETIMES(429),
    INVALID_AUTHTOKEN(401),
    SCOPE_MISMATCH(401),
    INVALID_PASSWORD(401),
    INVALID_SCOPE(401),
    INVALID_OAUTHTOKEN(401),
    TOKEN_EXPIRED(403),
    UNAUTHORIZED(401),
    NO_PERMISSION(403),
    USER_NOT_ACTIVE(403),
    INACTIVE_ORG(403),
    GENERAL_ERROR(500),
    RESOURCE_ALREADY_EXISTS(409),
    INVALID_ACCOUNT_TYPE(400),
    ACCOUNT_ALREADY_EXISTS(409),
    CLOSE_ACCOUNT_FAILED(409),
    MAX_ACCOUNT_LIMIT_REACHED(409),
    /**
     * Only this constant, LESS_THAN_MIN_LENGTH and EXTRA_FIELD pass true, marking messages that
     * need parameters supplied.
     */
    MORE_THAN_MAX_LENGTH(400,true),
    LESS_THAN_MIN_LENGTH(400,true),
    MANDATORY_FIELD(400),
    INVALID_FIELD_VALUE(400),
    INVALID_FIELD_TYPE(400),
    INVALID_FILE(400),
    INVALID_REQUEST_DATA(400),
    VIRUS_DETECTED(400),
    UNSUPPORTED_FILE_TYPE(400),
    FILE_SIZE_MORE_THAN_ALLOWED(400),
    INVALID_PUBLIC_KEY(400),
    SAML_ALGORITHM_MISMATCH(400),
    USER_ALREADY_PART_OF_ORG(401),
    INVALID_USER(400),
    INVALID_APP_NAME(409),
    CONFLICT_MEMBER(409),
    ADMIN_REQUIRED(400),
    ADDITIONAL_INFO_REQUIRED(400),
    DOMAIN_REQUIRED(400),
    NOT_PART_OF_ORG(401),
    MINIMUM_ONE_APPACCOUNT_ADMIN_REQUIRED(400),
    MEMBER_ALREADY_EXIST(409),
    INVALID_DOMAIN(400),
    INVALID_PORTAL(400),
    DOMAIN_UPDATE_NOT_ALLOWED(401),
    PORTAL_ALREADY_EXIST(409),
    INVALID_SERVICEORG_TYPE(400),
    INVALID_SERVICEORG(422),
    MEMBERS_NOT_ALLOWED(400),
    MORE_THAN_ALLOWED_MEMBERS(400),
    NOT_ALLOWED_TO_CHANGE_ROLE(405),
    APPACCOUNT_ALREADY_EXIST(409),
    INVALID_APPACCOUNT_ID(400),
    CANNOT_MIGRATE_APPACCOUNT(400),
    ACCOUNT_AVAILABLE_FOR_ORG(409),
    INVALID_ORG(400),
    UNAUTHORIZED_ORG(403),
    INVITE_USER(400),
    USER_EXISTS_DIFFERENTORG(409),
    EXTRA_FIELD(400,true),
    MORE_THAN_ALLOWED_LIMIT(400),
    USER_EXISTS_SAMEORG(409),
    NOT_CURRENTORG_USER(401),
    INVALID_IDENTIFIER(404),
    INVALID_OAUTHCLIENT(404),
    PASSWORD_EXISTS_IN_HISTORY(409),
    PASSWORD_REQUIREMENTS_NOT_MATCHED(409),
    RESOURCE_NOT_FOUND(404),
    TFA_NOT_ENABLED_FOR_USER(409),
    PASSWORD_EXPIRED(409),
    DOMAIN_NOT_VERIFIED_YET(405),
    USERNAME_NOT_SET(400);


    private final String code;
    private final int statusCode;
    /**
     * Not final because the boolean constructor assigns it after delegating through this(...);
     * constants built with one argument leave it false.
     */
    private boolean messageParams;
    private final String messageKey;



    private ICRESTErrorCode(int statusCode,String messageKey) {
        this.statusCode = statusCode;
        // name() is already available inside an enum constructor, so INVALID_API_URI gets the code
        // "invalid_api_uri".
        this.code = name().toLowerCase();
        // A null key falls back to the prefix plus the code, giving
        // "ICREST.ICRESTException.token_expired" for TOKEN_EXPIRED.
        this.messageKey = messageKey != null ? messageKey : "ICREST.ICRESTException."+code;
    }

    private ICRESTErrorCode(int statusCode,boolean messageParams) {

        this(statusCode,null);
        this.messageParams=messageParams;
    }



    private ICRESTErrorCode(int statusCode) {

        this(statusCode,null);
    }



    public int getStatusCode() {
        return statusCode;
    }

    public String getCode() {
        return code;
    }


    public String getMessageKey() {
        return messageKey;

    }
    public boolean hasMessageParams(){
        return messageParams;
    }
}
