// Stand-in for the identity server's organization record.
package com.adventnet.iam;

public class Org {
    private final long zoid;
    private final String orgName;
    private final String displayName;
    private final String screenName;
    private final long orgContact;

    public Org(long zoid, String orgName, String displayName, String screenName, long orgContact) {
        this.zoid = zoid;
        this.orgName = orgName;
        this.displayName = displayName;
        this.screenName = screenName;
        this.orgContact = orgContact;
    }

    public long getZOID() { return zoid; }
    public String getOrgName() { return orgName; }
    public String getDisplayName() { return displayName; }
    public String getScreenName() { return screenName; }
    public long getOrgContact() { return orgContact; }
}
