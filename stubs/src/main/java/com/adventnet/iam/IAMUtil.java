// Stand-in for the identity server's utilities: thread state (request, ticket, org, credentials) in
// ThreadLocals, and plain checks of names and addresses.
package com.adventnet.iam;

import com.zoho.accounts.Credential;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class IAMUtil {
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
    private static final Pattern USER_NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]{1,59}");
    private static final Pattern SCREEN_NAME = Pattern.compile("[A-Za-z0-9._-]{1,100}");

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();
    private static final ThreadLocal<Ticket> USER = new ThreadLocal<>();
    private static final ThreadLocal<Org> ORG = new ThreadLocal<>();
    private static final ThreadLocal<Credential> CREDENTIAL = new ThreadLocal<>();

    public static void setCurrentRequest(HttpServletRequest request) { set(REQUEST, request); }
    public static HttpServletRequest getCurrentRequest() { return REQUEST.get(); }
    public static void setCurrentUser(Ticket ticket) { set(USER, ticket); }
    public static Ticket getCurrentUser() { return USER.get(); }
    public static void setCurrentOrg(Org org) { set(ORG, org); }
    public static Org getCurrentOrg() { return ORG.get(); }

    public static void setThreadCredentials(Credential credential, Object unused1, Object unused2) {
        set(CREDENTIAL, credential);
    }

    public static void cleanupThreadCredentials() {
        CREDENTIAL.remove();
    }

    private static <T> void set(ThreadLocal<T> local, T value) {
        if (value == null) {
            local.remove();
        } else {
            local.set(value);
        }
    }

    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty() && !"null".equals(value);
    }

    public static long getLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    public static boolean isValidEmailId(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isValidUserName(String name) {
        return name != null && USER_NAME.matcher(name).matches();
    }

    public static boolean isValidUserName(String name, boolean unused) {
        return isValidUserName(name);
    }

    public static boolean isValidScreenName(String name) {
        return name != null && SCREEN_NAME.matcher(name).matches();
    }

    public static boolean isAlphabetsOnly(String value) {
        return value != null && value.chars().allMatch(Character::isLetter);
    }

    public static String getDomainFromEmail(String email) {
        int at = email == null ? -1 : email.lastIndexOf('@');
        return at < 0 ? null : email.substring(at + 1).toLowerCase();
    }
}
