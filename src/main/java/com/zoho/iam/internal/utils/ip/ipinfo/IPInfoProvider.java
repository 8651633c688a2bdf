/*
 * Abstract source of IP lookup settings: primary and fallback domains, connection creation and
 * service name. The cache hooks default to a miss and a failed upsert.
 */
package com.zoho.iam.internal.utils.ip.ipinfo;

import java.net.HttpURLConnection;

public abstract class IPInfoProvider {

    public abstract String getIpLocationDomain ();

    public abstract String getFallbackIPLocationDomain ();

    public abstract HttpURLConnection obtainConnectionObject (String url);

    public abstract String getServiceName ();

    public String getIPInfoFromCache (String ip) {
        return null;
    }

    public boolean upsertIPInfoToCache (String ip, String ipInfoBody) {
        return false;
    }

}
