// Stand-in for the resource layer's parsed authorization header.
package com.zoho.resource;

/**
 * Holds three header strings, returned unchanged.
 */
public class AuthHeader {
    private final String zaid;
    private final String zuid;
    private final String token;

    public AuthHeader(String zaid, String zuid, String token) {
        this.zaid = zaid;
        this.zuid = zuid;
        this.token = token;
    }

    public String getZaid() { return zaid; }
    public String getZuid() { return zuid; }
    public String getToken() { return token; }
}
