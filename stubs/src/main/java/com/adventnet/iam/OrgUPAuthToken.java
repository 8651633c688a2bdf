// Stand-in for the identity server's org-scoped auth token (validUpto -1: no expiry).
package com.adventnet.iam;

public class OrgUPAuthToken {
    private final String authToken;
    private final long zuid;
    private final long zoid;
    private final long validUpto;

    public OrgUPAuthToken(String authToken, long zuid, long zoid, long validUpto) {
        this.authToken = authToken;
        this.zuid = zuid;
        this.zoid = zoid;
        this.validUpto = validUpto;
    }

    public String getAuthToken() { return authToken; }
    public long getZUID() { return zuid; }
    public long getZOID() { return zoid; }
    public long getValidUpto() { return validUpto; }

    public boolean isValidAPIKey() {
        return validUpto == -1 || System.currentTimeMillis() < validUpto;
    }
}
