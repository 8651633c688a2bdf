// Stand-in for the host program's entry point: only the configuration directory.
package com.adventnet.zoho;

public class Main {
    /** The directory named by the system property iam.path. */
    public static String getIAMPath() {
        return System.getProperty("iam.path");
    }
}
