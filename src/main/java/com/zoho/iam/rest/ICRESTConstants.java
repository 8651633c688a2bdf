/*
 * Groups the framework's fixed vocabulary: media types, custom request header names, filter
 * comparators, HTTP methods with a writable flag, numeric status codes, and the mapping from
 * security failures to REST error codes. Most members are enums that carry one value and return it
 * unchanged. The only stateful member is getUriAPIList, which builds the versioned API paths from
 * ICRESTConfiguration on its first call and caches them for every later caller.
 */
package com.zoho.iam.rest;

import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.resource.ICRESTCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to hold the ICREST constants
 */
public class ICRESTConstants {

    /**
     * UNDEFINED shares the JSON media type, so an unrecognised type still renders as
     * application/json through toString.
     */
    public enum ContentType {
        JSON("application/json"),
        XML("application/xml"),
        PROTOBUF("application/protobuf"),
        HTML("text/html"),
        // default Content Type
        UNDEFINED("application/json");

        private String contentType;

        ContentType(String txt) {
            this.contentType = txt;
        }

        @Override
        public String toString() {
            return this.contentType;
        }

        /**
         * Each match is an exact, case-sensitive equals against one media type, so null,
         * "application/JSON" and "application/json; charset=utf-8" all fall through to UNDEFINED.
         */
        public static ContentType getInstance(String type) {
            if (ContentType.PROTOBUF.toString().equals(type)) {
                return ContentType.PROTOBUF;
            } else if (ContentType.XML.toString().equals(type)) {
                return ContentType.XML;
            } else if (ContentType.JSON.toString().equals(type)) {
                return ContentType.JSON;
            } else if (ContentType.HTML.toString().equals(type)) {
                return ContentType.HTML;
            } else {
                return ContentType.UNDEFINED;
            }
        }
    }

    /**
     * Each constant carries the literal header name that getName returns, and that text can differ
     * from the constant name: for example, ACCEPT_TYPE_OVERRIDE is the header X-Accept.
     */
    public enum HTTPHeader {
        CONTENT_ARRAY("X-Content-Array"),
        HTTP_METHOD_OVERRIDE("X-HTTP-Method-Override"),
        IGNORE_DEFAULT_CRITERIA("X-Ignore-Default-Criteria"),
        POST_ON_PUT("X-Post-On-Put"),
        POST_AND_GET("X-Post-And-Get"),
        IGNORE_REDISCACHE("X-Ignore-RedisCache"),
        START_TIME("Start_Time"),
        DEVELOPMENT_MODE("X-Development-Mode"),
        IGNORE_MEMCACHE("X-Ignore-MemCache"),
        INCLUDE_REFERENCE("X-Include-Reference"),
        DISABLE_MAIL("X-Disable-Mail"),
        REMOTE_DATA("X-Remote-Data"),
        ACCEPT_TYPE_OVERRIDE("X-Accept"),
        ACP_REQUIRED("X-AcpSercet-Required"),
        CACHE_MIGRATION("X-Cache-Migration"),
        AUDITING_DONE("X-Auditing-done");

        private String headerName = null;

        HTTPHeader(String name) {
            this.headerName = name;
        }

        public String getName() {
            return this.headerName;
        }
    }

    /**
     * Exposes two of the criteria comparators, each wrapping the ICRESTCriteria.Comparator of the
     * same name.
     */
    public enum Comparator {
        STARTS_WITH(ICRESTCriteria.Comparator.STARTS_WITH),
        CONTAINS(ICRESTCriteria.Comparator.CONTAINS),
        ;

        private ICRESTCriteria.Comparator comparator;

        Comparator(ICRESTCriteria.Comparator comparator) {
            this.comparator = comparator;
        }

        public ICRESTCriteria.Comparator getComparator() {
            return this.comparator;
        }
    }

    /**
     * The flag is true for POST, PUT, PATCH and DELETE, and false for HEAD and GET.
     */
    public enum Method {
        HEAD(false),
        GET(false),
        POST(true),
        PUT(true),
        PATCH(true),
        DELETE(true);

        private final boolean isWritable;

        Method(boolean isWritable) {
            this.isWritable = isWritable;
        }

        public boolean isWritable() {
            return this.isWritable;
        }
    }

    /**
     * Plain int compile-time constants, read as ICRESTConstants.StatusCode.OK and so on, with no
     * instance needed.
     */
    public class StatusCode {
        public static final int OK                      = 200;
        public static final int CREATED                 = 201;
        public static final int NO_CONTENT              = 204;
        public static final int BAD_REQUEST             = 400;
        public static final int UNAUTHORIZED            = 401;
        public static final int FORBIDDEN               = 403;
        public static final int NOT_FOUND               = 404;
        public static final int UNSUPPORTED_OPERATION   = 405;
        public static final int CONFLICT                = 409;
        public static final int UNPROCESSABLE_ENTITY    = 422;
        public static final int TOO_MANY_REQUESTS       = 429;
        public static final int SERVICE_ERROR           = 500;
    }

    /**
     * Maps each security failure to the REST error code it is reported with. Several failures
     * share one code: for example, AUTHENTICATION_FAILED and INVALID_TICKET both give
     * INVALID_AUTHTOKEN.
     */
    public enum SecurityErrorCode {

        AUTHENTICATION_FAILED(ICRESTErrorCode.INVALID_AUTHTOKEN, false),
        INVALID_TICKET(ICRESTErrorCode.INVALID_AUTHTOKEN, false),
        ISCSCOPE_MISMATCH(ICRESTErrorCode.SCOPE_MISMATCH, false),
        INVALID_METHOD(ICRESTErrorCode.UNSUPPORTED_OPERATION, false),
        JSON_PARSE_ERROR(ICRESTErrorCode.INVALID_REPRESENTATION, false),
        MORE_THAN_MAX_LENGTH(ICRESTErrorCode.MORE_THAN_MAX_LENGTH, true),
        LESS_THAN_MIN_LENGTH(ICRESTErrorCode.LESS_THAN_MIN_LENGTH, true),
        LESS_THAN_MIN_OCCURANCE(ICRESTErrorCode.MANDATORY_FIELD, true),
        PATTERN_NOT_MATCHED(ICRESTErrorCode.INVALID_FIELD_VALUE, true),
        UNABLE_TO_PARSE_DATA_TYPE(ICRESTErrorCode.INVALID_FIELD_TYPE, true),
        // For the Exceptions which can occur in File import
        INVALID_FILE_EXTENSION(ICRESTErrorCode.INVALID_FILE, true),
        UNABLE_TO_IMPORT(ICRESTErrorCode.INVALID_FILE, true),
        REMOTE_IP_LOCKED(ICRESTErrorCode.TRY_AFTER_SOMETIMES, false),
        UNMATCHED_FILE_CONTENT_TYPE(ICRESTErrorCode.UNSUPPORTED_FILE_TYPE, true),
        DATATYPE_NOT_MATCHED(ICRESTErrorCode.INVALID_FIELD_TYPE, true),
        FILE_SIZE_MORE_THAN_ALLOWED_SIZE(ICRESTErrorCode.FILE_SIZE_MORE_THAN_ALLOWED, true),
        VIRUS_DETECTED(ICRESTErrorCode.VIRUS_DETECTED, true),
        INVALID_SCOPE(ICRESTErrorCode.INVALID_SCOPE, false),
        INVALID_OAUTHTOKEN(ICRESTErrorCode.INVALID_OAUTHTOKEN, false),
        INVALID_OAUTHSCOPE(ICRESTErrorCode.INVALID_SCOPE, false),
        OAUTHTOKEN_EXPIRED(ICRESTErrorCode.TOKEN_EXPIRED, false),
        EXCEEDS_ISCTICKETS_THRESHOLD(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT, false),
        ;

        private ICRESTErrorCode errorCode;

        /**
         * True for the field-validation and file-import failures, such as length, pattern, data
         * type, file checks and virus detection. False for token, scope, method, parse, lock and
         * limit failures.
         */
        private boolean paramError;

        SecurityErrorCode(ICRESTErrorCode errorCode, boolean paramError) {
            this.errorCode = errorCode;
            this.paramError = paramError;
        }

        public ICRESTErrorCode getErrorCode() {
            return this.errorCode;
        }

        public boolean isParamError() {
            return this.paramError;
        }
    }

    public static final String FILTER_PREFIX = "filter_";
    public static final String COLLECTION_OBJECT_PARAM_SUFFIX = "_all";
    public static final String PAYLOADENCRYPTION = "payload_encryption";
    
    // lazily built list of "/<baseURI>/<version>" paths
    private static List<String> uriAPIList = null;

    /**
     * Synchronized so that concurrent first calls build the list only once. The cached list itself
     * is returned, not a copy, so a caller that changes it changes what every later call sees.
     * Base URIs or versions configured after the first call do not appear.
     */
    public static synchronized List<String> getUriAPIList() {
    	if(uriAPIList != null)
    		return uriAPIList;
    	List<String> baseURIList = ICRESTConfiguration.getBaseURIList();
    	// The capacity is one slot per base URI, and the list grows when a base URI has more than
    	// one version.
    	uriAPIList = new ArrayList<>(baseURIList.size());
    	for(String baseURI : baseURIList) {
    		MetaRegister mr = ICRESTConfiguration.getRegisterMetaData(baseURI);
    		for(MetaRegister.ICRESTversion ver : mr.getVersions()) {
    			// For base URI "api" with versions v1 and v2, this adds "/api/v1" and then
    			// "/api/v2", in configured order.
    			String uriAPI = "/" + baseURI + "/" + ver.getVersion();
    			uriAPIList.add(uriAPI);
    		}
    	}
    	return uriAPIList;
    }

}
