// Stand-in for the accounts server's data-centre utilities: one location, this server.
package com.zoho.accounts.dcl;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.SystemResourceProto.DCLocation;

import java.net.URI;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class DCLUtil {
    public static String getLocation() {
        return "local";
    }

    public static DCLocation getPresentLocation() {
        return new DCLocation(getLocation(), Util.getIAMURL(), URI.create(Util.getIAMURL()).getHost(), false);
    }

    public static void setDCLCookies(HttpServletResponse response, DCLocation location) {
        response.addCookie(new Cookie("dcl_location", location.getLocation()));
    }
}
