/*
 * Defines a checked exception that carries an error code plus optional details: the resource and
 * field at fault, a custom code and message that take precedence, message parameters, and two
 * lazily created maps of extra values. Setters return this, so details can be chained onto a new
 * instance before it is thrown. getLocalizedMessage resolves user-facing text through the
 * configured handler's i18n lookup and caches it, while getMessage builds a diagnostic string for
 * logs. getInstance turns any Throwable into one of these, handing anything else to the handler
 * for conversion.
 */
package com.zoho.iam.rest.exception;

import com.zoho.iam.rest.ICRESTConfiguration;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Application level exception carrying an {@link ICRESTErrorCode} and optional custom error details.
 */
public class ICRESTException extends Exception {
    private static final Logger LOGGER            = Logger.getLogger(ICRESTException.class.getName());
    private static final long   serialVersionUID  = -6317276953753623021L;
    private ICRESTErrorCode     errorCode;
    private String              errorResource;
    private String              errorColumn;
    private String              customErrorMessage;
    private String              customErrorCode;
    private Object[]            messageParams;
    private String              errorMessage;

    /**
     * Both maps stay null until the first add call creates them, so the whole-map getters return
     * null until then.
     */
    private HashMap<String, Object>                customData;
    private HashMap<String, Object>                customAttribute;

    
    public ICRESTException(ICRESTErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The field name is recorded as the error column.
     */
    public ICRESTException(ICRESTErrorCode errorCode, String fieldName) {
        this.errorCode = errorCode;
        setErrorColumn(fieldName);
    }

    /**
     * The throwable becomes the cause that getMessage appends to its text.
     */
    public ICRESTException(ICRESTErrorCode errorCode, Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }

    public ICRESTException setErrorResource(String errorResource) {
        this.errorResource = errorResource;
        return this;
    }

    /**
     * @return the resource name
     */
    public String getErrorResource() {
        return this.errorResource;
    }

    /**
     * @param errorColumn the errorColumn to set
     */
    public ICRESTException setErrorColumn(String errorColumn) {
        this.errorColumn = errorColumn;
        return this;
    }

    /**
     * @return the errorColumn
     */
    public String getErrorColumn() {
        return this.errorColumn;
    }

    /**
     * @return the errorCode
     */
    public ICRESTErrorCode getErrorCode() {
        return this.errorCode;
    }

    
    public ICRESTException addCustomAttribute(String key, Object value) {
        if (customAttribute == null) {
            customAttribute = new HashMap<>();
        }
        // A repeated key replaces the earlier value.
        customAttribute.put(key, value);
        return this;
    }

    public Object getCustomAttribute(String key) {
        return customAttribute !=null ? customAttribute.get(key):null;
    }
    /**
     * @return the customAttribute
     */
    public HashMap<String, Object> getCustomAttribute() {
        return customAttribute;
    }
    
    public ICRESTException addCustomData(String key, Object value) {
        if (customData == null) {
            customData = new HashMap<>();
        }
        customData.put(key, value);
        return this;
    }

    public Object getCustomData(String key) {
        return customData !=null ? customData.get(key):null;
    }
    public HashMap<String, Object> getCustomData() {
        return customData;
    }
    /**
     * @param customErrorMessage the customErrorMessage to set
     */
    public ICRESTException setCustomErrorMessage(String customErrorMessage) {
        this.customErrorMessage = customErrorMessage;
        return this;
    }
    
    /**
     * @param customErrorCode the customErrorCode to set
     */
    public ICRESTException setCustomErrorCode(String customErrorCode) {
        this.customErrorCode = customErrorCode;
        return this;
    }
    
    public String getCustomErrorCode() {
        return this.customErrorCode;
    }
    
    public String getCustomErrorMessage() {
        return this.customErrorMessage;
    }

    /**
     * @param messageParams the messageParams to set
     */
    public ICRESTException setLocalizedMessageParams(Object... messageParams) {
        this.messageParams = messageParams;
        return this;
    }

    @Override
    public String getLocalizedMessage() {
        // Passes a null request on to the handler's message lookup.
        return getLocalizedMessage(null);
    }

    public String getLocalizedMessage(HttpServletRequest request) {
        // A custom message is returned directly, with no lookup and no caching.
        if (customErrorMessage != null) {
            return customErrorMessage;
        }
        // errorMessage caches the looked-up text, so later calls return it even for a different
        // request; while it is still null, each call repeats the lookup.
        if (errorMessage == null) {
            String messageKey = getErrorCode().getMessageKey();
            if(messageParams == null && getErrorCode().hasMessageParams()) {
                LOGGER.log(Level.WARNING, "Message Params missing for the Error Code : {0}", errorCode);
            }
            String message = null;
            try {
                message = ICRESTConfiguration.getICRESTHandler().getI18nMessage(request, messageKey, messageParams);
            }
            catch (ICRESTException e) {
                // A lookup failure is logged and swallowed, leaving message null.
                LOGGER.log(Level.SEVERE,"Exception while handling error message",e);
            }
            // A result equal to the key counts as no translation, so null is returned rather than
            // the raw key; a null message also fails equals and stores null, which leaves nothing
            // cached.
            if (!messageKey.equals(message)) {
                errorMessage = message;
            }
        }
        return errorMessage;
    }

    @Override
    public String getMessage() {
        // With errorCode TOKEN_EXPIRED and custom code "X1" the text begins
        // "com.zoho.iam.rest.exception.ICRESTException: X1:TOKEN_EXPIRED".
        StringBuilder sb = new StringBuilder(ICRESTException.class.getName()).append(": ");
        if (customErrorCode != null) {
            sb.append(customErrorCode).append(":").append(errorCode);
        }
        else {
            sb.append(errorCode);
        }
        if (customErrorMessage != null) {
            sb.append(" - Error Message : ").append(customErrorMessage);
        }
        // The cause's class and message are appended so logs show the underlying failure.
        if (getCause() != null) {
            Throwable t = getCause();
            sb.append(", Cause : ").append(t.getClass().getName()+" : "+t.getMessage());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Overridden so printing the exception shows this diagnostic text instead of Throwable's
        // default, which would call getLocalizedMessage and trigger the i18n lookup.
        return getMessage();
    }

    public static ICRESTException getInstance(Throwable t) {
        // An existing instance is returned as it is, keeping its code and details; any other
        // throwable is converted by the configured handler.
        if(t instanceof ICRESTException) {
            return (ICRESTException)t;
        }
        return ICRESTConfiguration.getICRESTHandler().getAsRestException(t);
    }

}
