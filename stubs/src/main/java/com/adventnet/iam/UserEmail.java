// Stand-in for the identity server's user email record (status 1/2 confirmed primary/secondary, 3/4 unconfirmed).
package com.adventnet.iam;

public class UserEmail {
    private final String emailId;
    private final long zuid;
    private final int status;

    public UserEmail(String emailId, long zuid, int unused, int status) {
        this.emailId = emailId;
        this.zuid = zuid;
        this.status = status;
    }

    public static int computeStatus(boolean isConfirmed, boolean isPrimary) {
        return isPrimary ? (isConfirmed ? 1 : 3) : (isConfirmed ? 2 : 4);
    }

    public String getEmailId() { return emailId; }
    public long getZUID() { return zuid; }
    public int getStatus() { return status; }
    public boolean isConfirmed() { return status == 1 || status == 2; }
    public boolean isPrimary() { return status == 1 || status == 3; }
}
