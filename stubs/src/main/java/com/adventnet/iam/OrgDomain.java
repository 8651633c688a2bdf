// Stand-in for the identity server's org domain record.
package com.adventnet.iam;

public class OrgDomain {
    private final String domainName;
    private final long zoid;
    private final boolean verified;

    public OrgDomain(String domainName, long zoid, boolean verified) {
        this.domainName = domainName;
        this.zoid = zoid;
        this.verified = verified;
    }

    public String getDomainName() { return domainName; }
    public long getZOID() { return zoid; }
    public boolean isVerified() { return verified; }
}
