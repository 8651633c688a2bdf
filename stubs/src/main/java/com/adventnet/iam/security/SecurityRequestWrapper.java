// Stand-in for the security library's request wrapper: one instance per request, kept in a request attribute.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SecurityRequestWrapper extends HttpServletRequestWrapper {
    private static final String ATTRIBUTE = SecurityRequestWrapper.class.getName();

    private SecurityRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    public static SecurityRequestWrapper getInstance(HttpServletRequest req) {
        if (req instanceof SecurityRequestWrapper) {
            return (SecurityRequestWrapper) req;
        }
        Object wrapper = req.getAttribute(ATTRIBUTE);
        if (!(wrapper instanceof SecurityRequestWrapper)) {
            wrapper = new SecurityRequestWrapper(req);
            req.setAttribute(ATTRIBUTE, wrapper);
        }
        return (SecurityRequestWrapper) wrapper;
    }

    public int getIntegerParameter(String name, int defaultValue) {
        try {
            return Integer.parseInt(getParameter(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
