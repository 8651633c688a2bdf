// Stand-in for the identity server's sign-in ticket of the current user.
package com.adventnet.iam;

import java.util.Map;

public class Ticket {
    private final long zuid;
    private final long zoid;

    public Ticket(Map<String, Long> data) {
        this.zuid = data.get("ZUID");
        this.zoid = data.get("ZOID");
    }

    public long getZUID() { return zuid; }
    public long getZOID() { return zoid; }
}
