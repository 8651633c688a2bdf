// Stand-in for the accounts agent's list of password hash functions a hashed password may use.
package com.zoho.accounts.agent;

public class AuthUtil {
    public enum AllowedHashFunctions {
        MD5("MD5"), SHA1("SHA-1"), SHA256("SHA-256"), SHA512("SHA-512");

        private final String algorithm;

        AllowedHashFunctions(String algorithm) {
            this.algorithm = algorithm;
        }

        public static boolean isAllowedHashFunction(String name) {
            for (AllowedHashFunctions f : values()) {
                if (f.algorithm.equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return false;
        }
    }
}
