/*
 * Parses a header value of the form prefix, mode, space, password into an AuthMode and the
 * password text, and carries a verified flag that callers set afterwards through the chaining
 * setter.
 */
package com.zoho.iam.rest.authorization;

public class ICRESTAuthHeader {

    public final static String AUTH_HEADER_PREFIX = "iCREST-";

    private AuthMode    authMode;

    private String password;

    private boolean verified;

    public ICRESTAuthHeader(String value) {
        if (!value.startsWith(AUTH_HEADER_PREFIX)) {
            throw new IllegalArgumentException("Invalid AuthHeader Value");
        }
        // For "iCREST-password abc" the text before the first space is "iCREST-password", and
        // element 1 of its split on '-' is "password"; a value with no space makes indexOf return
        // -1 and substring throw.
        String mode = value.substring(0, value.indexOf(' ')).split("-")[1];
        authMode = AuthMode.valueOf(mode.toUpperCase());
        // The password starts right after prefix plus mode, 7 + 8 = 15 characters in the example,
        // and trim drops the separating space.
        password = value.substring((AUTH_HEADER_PREFIX.length() + mode.length())).trim();
    }

    public AuthMode getAuthMode() {
        return authMode;
    }

    public String getPassword() {
        return password;
    }

    public boolean isVerified() {
        return verified;
    }

    public ICRESTAuthHeader setVerified(boolean verified) {
        this.verified = verified;
        return this;
    }

    public static enum AuthMode {
        PASSWORD;
    }

}
