// Stand-in for the identity server's group membership: level 0 member, 1 moderator; owner is a flag.
package com.adventnet.iam;

public class GroupMember {
    public static final int MEMBER = 0;
    public static final int MODERATOR = 1;

    private final long zuid;
    private final String userName;
    private final boolean owner;
    private final int level;

    public GroupMember(long zuid, String userName, boolean owner, int level) {
        this.zuid = zuid;
        this.userName = userName;
        this.owner = owner;
        this.level = level;
    }

    public long getZUID() { return zuid; }
    /** The member's primary email address. */
    public String getUserName() { return userName; }
    public boolean isOwner() { return owner; }
    public boolean isModerator() { return level == MODERATOR; }
}
