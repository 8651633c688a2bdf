// Stand-in for the accounts server's multi-data-centre lookup: off, there is one location.
package com.zoho.accounts.handler;

import com.zoho.accounts.SystemResourceProto.DCLocation;

public class GeoDCHandler {
    public static boolean isGeoDCHandlerEnabled() {
        return false;
    }

    public static DCLocation getUserLocation(String userName) {
        return null;
    }
}
