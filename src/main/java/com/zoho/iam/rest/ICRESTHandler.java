/*
 * Base class for hooks that a REST layer calls into its host server. Subclasses must supply
 * localized messages and conversion of a request object to JSON. The other hooks return fixed
 * defaults until overridden, and setCookie copies a cookie description onto the servlet response.
 */
package com.zoho.iam.rest;

import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTCookie;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public abstract class ICRESTHandler {

    public abstract String getI18nMessage(HttpServletRequest request, String key, Object... args) throws ICRESTException;

    public abstract JSONObject deserialize(Object req) throws ICRESTException;

    public boolean isInstrumentaionEnabled() {
        return false;
    }

    public boolean isDevelopmentMode() {
        return false;
    }

    /**
     * Wraps any throwable under the general error code, keeping it as the cause.
     */
    public ICRESTException getAsRestException(Throwable exp) {
        return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR, exp);
    }

    public void setCookie(HttpServletResponse response, ICRESTCookie cookieData) {
        Cookie cookie = new Cookie(cookieData.getName(), cookieData.getValue());
        if(cookieData.getDomain() != null) {
            cookie.setDomain(cookieData.getDomain());
        }
        // A value of -1 leaves max age unset, so the cookie keeps the servlet default and lasts
        // only for the browser session.
        if(cookieData.getRemember() != -1){
            cookie.setMaxAge(cookieData.getRemember());
        }
        // The path is always the root, so the cookie is sent for every path on the host.
        cookie.setPath("/");
        cookie.setSecure(cookieData.getIsSecure());
        cookie.setHttpOnly(cookieData.getHtppOnly());
        response.addCookie(cookie);
    }

    /**
     * @param featureName Name of the feature
     * @param defaultValue Value returned when the feature state is not known
     * @return Boolean
     *
     * Used to check if a feature is enabled in the server
     *
     **/
    public boolean isFeatureEnabled(String featureName, boolean defaultValue) {
        // No lookup is done; the caller's fallback is returned unchanged, so isFeatureEnabled("x",
        // true) gives true.
        return defaultValue;
    }

}
