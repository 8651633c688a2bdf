// Stand-in for the accounts server's utilities: the thread credentials live in IAMUtil.
package com.zoho.accounts;

import com.adventnet.iam.IAMUtil;

public class AccountsUtil {
    public static void cleanupThreadCredentials() {
        IAMUtil.cleanupThreadCredentials();
    }
}
