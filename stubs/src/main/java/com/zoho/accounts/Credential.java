// Stand-in for the accounts server's per-thread credential.
package com.zoho.accounts;

import com.zoho.resource.AuthHeader;

public class Credential {
    private final AuthHeader authHeader;

    public Credential(AuthHeader authHeader, Object unused1, Object unused2) {
        this.authHeader = authHeader;
    }

    public AuthHeader getAuthHeader() { return authHeader; }
}
