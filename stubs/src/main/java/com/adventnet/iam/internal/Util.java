// Stand-in for the identity server's internal service access: all three services are the in-memory store.
package com.adventnet.iam.internal;

import com.adventnet.iam.IdentityStore;

public class Util {
    public static final IdentityStore USERAPI = IdentityStore.get();
    public static final IdentityStore ORGAPI = USERAPI;
    public static final IdentityStore GROUPAPI = USERAPI;

    /** This server's base URL, from the system property iam.url (default http://localhost:8080). */
    public static String getIAMURL() {
        return System.getProperty("iam.url", "http://localhost:8080");
    }
}
