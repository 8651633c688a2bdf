// Stand-in for the identity server's token persistence: random org-scoped auth tokens kept in memory.
// validity is in seconds; validity <= 0 means no expiry.
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IdentityStore;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgUPAuthToken;
import com.adventnet.iam.User;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Issues each token as 32 hex characters from 16 random bytes and keeps it in one static map
 * shared by all callers; a lookup drops a token whose user the identity store no longer returns,
 * and an ID comes back only when isValidAPIKey holds.
 */
public class CSPersistenceAPIImpl {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, OrgUPAuthToken> TOKENS = new ConcurrentHashMap<>();

    public static OrgUPAuthToken addOrgUPAuthToken(User user, String password, int validity) throws IAMException {
        if (!user.isActive() || !IdentityStore.get().checkPassword(user.getZUID(), password)) {
            throw new IAMException(IAMErrorCode.U110);
        }
        return add(user.getZUID(), user.getZOID(), validity);
    }

    public static OrgUPAuthToken addOrgUPAuthToken(Long zuid, Org org, int validity) throws IAMException {
        return add(zuid, org.getZOID(), validity);
    }

    private static OrgUPAuthToken add(long zuid, long zoid, int validity) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        long validUpto = validity <= 0 ? -1L : System.currentTimeMillis() + validity * 1000L;
        OrgUPAuthToken token = new OrgUPAuthToken(HexFormat.of().formatHex(bytes), zuid, zoid, validUpto);
        TOKENS.put(token.getAuthToken(), token);
        return token;
    }

    public static OrgUPAuthToken getOrgUPAuthToken(String authToken) throws IAMException {
        OrgUPAuthToken token = authToken == null ? null : TOKENS.get(authToken);
        if (token != null && IdentityStore.get().getUser(token.getZUID()) == null) {
            TOKENS.remove(authToken);
            return null;
        }
        return token;
    }

    public static Long getZIDForUniqueToken(String authToken) throws IAMException {
        OrgUPAuthToken token = getOrgUPAuthToken(authToken);
        return token != null && token.isValidAPIKey() ? token.getZUID() : null;
    }
}
