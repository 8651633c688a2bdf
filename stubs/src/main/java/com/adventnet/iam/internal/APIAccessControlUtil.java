// Stand-in for the identity server's access control: reads the AccessControlMetaData annotation of the
// called method; org members/admins of the org named in the arguments, or the user himself, may pass.
package com.adventnet.iam.internal;

import com.adventnet.iam.AccessControlMetaData;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.zoho.iam.atom.AtomURI;

import java.lang.reflect.Method;

public class APIAccessControlUtil {
    static final int ORG_ADMIN_ROLE = 1;

    public static boolean isAccessAllowed(Method method, Object[] args, Ticket ticket) throws IAMException {
        User caller = Util.USERAPI.getUser(ticket.getZUID());
        if (caller == null) {
            return false;
        }
        boolean admin = caller.getUserRole() == ORG_ADMIN_ROLE;
        AccessControlMetaData.orgmembercustom member = method.getAnnotation(AccessControlMetaData.orgmembercustom.class);
        if (member != null) {
            return inOrg(caller, member.args(), args);
        }
        AccessControlMetaData.orgadmincustom orgAdmin = method.getAnnotation(AccessControlMetaData.orgadmincustom.class);
        if (orgAdmin != null) {
            return admin && inOrg(caller, orgAdmin.args(), args);
        }
        AccessControlMetaData.usercustom user = method.getAnnotation(AccessControlMetaData.usercustom.class);
        if (user != null) {
            return (admin && inOrg(caller, user.args(), args)) || isSelf(caller, user.args(), args);
        }
        return true;
    }

    private static Object arg(int[] positions, Object[] args) {
        for (int p : positions) {
            if (p >= 1 && p <= args.length) {
                return args[p - 1];
            }
        }
        return args.length > 0 ? args[0] : null;
    }

    private static boolean inOrg(User caller, int[] positions, Object[] args) {
        Object a = arg(positions, args);
        long zoid = a instanceof AtomURI ? ((AtomURI) a).getZOID() : a instanceof Long ? (Long) a : -1L;
        return zoid != -1L && caller.getZOID() == zoid;
    }

    private static boolean isSelf(User caller, int[] positions, Object[] args) throws IAMException {
        Object a = arg(positions, args);
        if (!(a instanceof AtomURI) || !IAMUtil.isValid(((AtomURI) a).getUniqueId())) {
            return false;
        }
        String id = ((AtomURI) a).getUniqueId();
        User user = IAMUtil.getLong(id) != -1L ? Util.USERAPI.getUser(IAMUtil.getLong(id)) : Util.USERAPI.getUser(id);
        return user != null && user.getZUID() == caller.getZUID();
    }
}
