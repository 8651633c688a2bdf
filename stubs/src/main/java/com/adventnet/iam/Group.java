// Stand-in for the identity server's group record.
package com.adventnet.iam;

public class Group {
    private final long zgid;
    private final long zoid;
    private final String groupName;
    private final String description;
    private final long lastModifiedTime;

    public Group(long zgid, long zoid, String groupName, String description, long lastModifiedTime) {
        this.zgid = zgid;
        this.zoid = zoid;
        this.groupName = groupName;
        this.description = description;
        this.lastModifiedTime = lastModifiedTime;
    }

    public long getZGID() { return zgid; }
    public long getZOID() { return zoid; }
    public String getGroupName() { return groupName; }
    public String getDescription() { return description; }
    public long getLastModifiedTime() { return lastModifiedTime; }
}
