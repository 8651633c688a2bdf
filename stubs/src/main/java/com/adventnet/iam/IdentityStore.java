// Stand-in for the identity server's user, org and group services: one in-memory store, seeded from
// iam-seed.json on the classpath, that keeps what the callers create, update and delete.
package com.adventnet.iam;

import com.adventnet.iam.IAMException.IAMErrorCode;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentityStore {

    private static final IdentityStore INSTANCE = new IdentityStore();

    private final Map<Long, User> users = new TreeMap<>();
    private final Map<Long, String[]> passwords = new TreeMap<>();  // ZUID -> {algorithm, hex digest}
    private final Map<Long, Org> orgs = new TreeMap<>();
    private final Map<String, OrgDomain> domains = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<Long, Group> groups = new TreeMap<>();
    private final Map<Long, Map<Long, int[]>> members = new TreeMap<>();  // ZGID -> ZUID -> {level, owner}
    private final AtomicLong ids = new AtomicLong(1000);

    public static IdentityStore get() {
        return INSTANCE;
    }

    private IdentityStore() {
        try (InputStream in = IdentityStore.class.getResourceAsStream("/iam-seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray list = seed.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject u = list.getJSONObject(i);
                User user = new User();
                user.zuid = u.getLong("zuid");
                user.zoid = u.getLong("zoid");
                user.loginName = u.optString("login", null);
                user.userRole = u.getInt("role");
                user.fullName = u.getString("fullName");
                user.displayName = user.fullName;
                user.lastModifiedTime = System.currentTimeMillis();
                user.emails.add(new UserEmail(u.getString("email"), user.zuid, -1, UserEmail.computeStatus(true, true)));
                users.put(user.zuid, user);
                passwords.put(user.zuid, new String[] {"SHA-256", digest(u.getString("password"), "SHA-256")});
                ids.set(Math.max(ids.get(), user.zuid));
            }
            list = seed.getJSONArray("orgs");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                long zoid = o.getLong("zoid");
                orgs.put(zoid, new Org(zoid, o.getString("name"), o.getString("name"), o.getString("screenName"), o.optLong("contact", -1L)));
                domains.put(o.getString("domain"), new OrgDomain(o.getString("domain"), zoid, true));
                if (o.has("unverifiedDomain")) {
                    domains.put(o.getString("unverifiedDomain"), new OrgDomain(o.getString("unverifiedDomain"), zoid, false));
                }
                ids.set(Math.max(ids.get(), zoid));
            }
            list = seed.getJSONArray("groups");
            for (int i = 0; i < list.length(); i++) {
                JSONObject g = list.getJSONObject(i);
                long zgid = g.getLong("zgid");
                groups.put(zgid, new Group(zgid, g.getLong("zoid"), g.getString("name"), g.getString("description"), System.currentTimeMillis()));
                Map<Long, int[]> m = new LinkedHashMap<>();
                JSONArray ms = g.getJSONArray("members");
                for (int j = 0; j < ms.length(); j++) {
                    JSONObject member = ms.getJSONObject(j);
                    m.put(member.getLong("zuid"), new int[] {member.getInt("level"), member.optBoolean("owner") ? 1 : 0});
                }
                members.put(zgid, m);
                ids.set(Math.max(ids.get(), zgid));
            }
        } catch (Exception e) {
            throw new IllegalStateException("identity store seed could not be read", e);
        }
    }

    static String digest(String value, String algorithm) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- users ----

    public synchronized boolean checkPassword(long zuid, String password) {
        String[] stored = passwords.get(zuid);
        return stored != null && password != null && stored[1].equalsIgnoreCase(digest(password, stored[0]));
    }

    private User find(long zuid) {
        return users.get(zuid);
    }

    private User findByEmail(String email) {
        for (User u : users.values()) {
            if (email != null && u.getEmail(email) != null) {
                return u;
            }
        }
        return null;
    }

    private User touch(long zuid) throws IAMException {
        User u = find(zuid);
        if (u == null) {
            throw new IAMException(IAMErrorCode.U110, "no user " + zuid);
        }
        u.lastModifiedTime = System.currentTimeMillis();
        return u;
    }

    private static User copy(User u) {
        return u == null ? null : new User(u);
    }

    public synchronized User getUser(long zuid) throws IAMException {
        return copy(find(zuid));
    }

    /** By login name or by email address. */
    public synchronized User getUser(String loginOrEmail) throws IAMException {
        for (User u : users.values()) {
            if (loginOrEmail != null && loginOrEmail.equalsIgnoreCase(u.loginName)) {
                return copy(u);
            }
        }
        return copy(findByEmail(loginOrEmail));
    }

    public synchronized List<User> getUsers(String[] emails) throws IAMException {
        List<User> found = new ArrayList<>();
        for (String email : emails) {
            User u = findByEmail(email);
            if (u != null) {
                found.add(copy(u));
            }
        }
        return found;
    }

    public synchronized long getZOID(long zuid) throws IAMException {
        User u = find(zuid);
        return u == null ? -1L : u.zoid;
    }

    public synchronized UserEmail getEmail(String email) throws IAMException {
        User u = findByEmail(email);
        return u == null ? null : u.getEmail(email);
    }

    public synchronized UserEmail getPrimaryEmail(long zuid) throws IAMException {
        User u = find(zuid);
        return u == null ? null : u.getEmail(u.getPrimaryEmail());
    }

    public synchronized String addUserToOrg(String email, String loginName, long zoid, String password, String fullName,
            String displayName, String country, String language, String timezone, String remoteIP, String domainName,
            boolean isOneTimePassword, String hashAlgorithm) throws IAMException {
        if (!IAMUtil.isValidEmailId(email)) {
            throw new IAMException(IAMErrorCode.U104);
        }
        if (loginName != null && !IAMUtil.isValidUserName(loginName)) {
            throw new IAMException(IAMErrorCode.U103);
        }
        if (findByEmail(email) != null) {
            throw new IAMException(IAMErrorCode.U106);
        }
        if (loginName != null && getUser(loginName) != null) {
            throw new IAMException(IAMErrorCode.U105);
        }
        User u = new User();
        u.zuid = ids.incrementAndGet();
        u.zoid = zoid;
        u.loginName = loginName;
        u.fullName = fullName;
        u.displayName = displayName;
        u.country = country;
        u.language = language;
        u.timezone = timezone;
        u.lastModifiedTime = System.currentTimeMillis();
        u.emails.add(new UserEmail(email, u.zuid, -1, UserEmail.computeStatus(false, true)));
        users.put(u.zuid, u);
        if (password != null) {
            boolean hashed = hashAlgorithm != null && !hashAlgorithm.isEmpty();
            passwords.put(u.zuid, new String[] {hashed ? hashAlgorithm : "SHA-256", hashed ? password : digest(password, "SHA-256")});
        }
        return "SUCCESS:" + u.zuid;
    }

    private void setEmailStatus(String email, int status) {
        User u = findByEmail(email);
        if (u != null) {
            UserEmail old = u.getEmail(email);
            u.emails.set(u.emails.indexOf(old), new UserEmail(old.getEmailId(), u.zuid, -1, status));
            u.lastModifiedTime = System.currentTimeMillis();
        }
    }

    public synchronized void confirmEmailAddress(long zuid, String email) throws IAMException {
        UserEmail e = touch(zuid).getEmail(email);
        if (e != null) {
            setEmailStatus(email, UserEmail.computeStatus(true, e.isPrimary()));
        }
    }

    public synchronized void changeEmailStatusInternal(String email, int status) throws IAMException {
        setEmailStatus(email, status);
    }

    public synchronized boolean addEmail(long zuid, String email, boolean isConfirmed, boolean isPrimary) throws IAMException {
        if (!IAMUtil.isValidEmailId(email) || findByEmail(email) != null) {
            return false;
        }
        touch(zuid).emails.add(new UserEmail(email, zuid, -1, UserEmail.computeStatus(isConfirmed, isPrimary)));
        return true;
    }

    public synchronized void deleteEmail(String email) throws IAMException {
        User u = findByEmail(email);
        if (u != null) {
            u.emails.remove(u.getEmail(email));
            u.lastModifiedTime = System.currentTimeMillis();
        }
    }

    public synchronized void changeAddress(long zuid, Address address, Address workAddress) throws IAMException {
        User u = touch(zuid);
        if (address != null) {
            u.address = address;
        }
        if (workAddress != null) {
            u.workAddress = new OrgLocation(workAddress);
        }
    }

    public synchronized void addUserProperty(long zuid, String key, String value) throws IAMException {
        touch(zuid).properties.setProperty(key, value);
    }

    public synchronized void changeLocale(long zuid, String country, String language, String timezone) throws IAMException {
        User u = touch(zuid);
        u.country = country;
        u.language = language;
        u.timezone = timezone;
    }

    public synchronized void changeProfile(long zuid, String fullName, String displayName, String skypeId, String gender) throws IAMException {
        User u = touch(zuid);
        u.fullName = fullName;
        u.displayName = displayName;
        u.skypeId = skypeId;
        u.gender = gender;
    }

    public synchronized void resetPassword(long zuid, String password) throws IAMException {
        resetPassword(zuid, password, false, null);
    }

    public synchronized void resetPassword(long zuid, String passwordHash, boolean isHashed, String algorithm) throws IAMException {
        touch(zuid);
        passwords.put(zuid, isHashed ? new String[] {algorithm, passwordHash} : new String[] {"SHA-256", digest(passwordHash, "SHA-256")});
    }

    public synchronized void activateUser(long zuid, boolean active) throws IAMException {
        touch(zuid).active = active;
    }

    public synchronized boolean deleteUser(long zuid) throws IAMException {
        passwords.remove(zuid);
        for (Map<Long, int[]> m : members.values()) {
            m.remove(zuid);
        }
        return users.remove(zuid) != null;
    }

    // ---- orgs ----

    public synchronized OrgDomain getOrgDomain(String domain) throws IAMException {
        return domain == null ? null : domains.get(domain);
    }

    public synchronized Org getOrg(long zoid) throws IAMException {
        return orgs.get(zoid);
    }

    public synchronized void updateOrg(long zoid, String screenName, String fullName, String displayName, long contact) throws IAMException {
        Org o = orgs.get(zoid);
        if (o == null) {
            throw new IAMException(IAMErrorCode.O101);
        }
        orgs.put(zoid, new Org(zoid, or(fullName, o.getOrgName()), or(displayName, o.getDisplayName()),
                or(screenName, o.getScreenName()), contact));
    }

    private static String or(String value, String old) {
        return value == null || value.isEmpty() ? old : value;
    }

    private List<User> orgUsers(long zoid) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.zoid == zoid) {
                list.add(copy(u));
            }
        }
        return list;
    }

    private static <T> List<T> page(List<T> list, int start, int limit) {
        int from = Math.min(Math.max(start, 0), list.size());
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(limit, 0))));
    }

    public synchronized Collection<User> getOrgUsers(long zoid, int start, int limit) throws IAMException {
        return page(orgUsers(zoid), start, limit);
    }

    public synchronized long getOrgUsersCount(long zoid) throws IAMException {
        return orgUsers(zoid).size();
    }

    private List<Group> orgGroups(long zoid) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.getZOID() == zoid) {
                list.add(g);
            }
        }
        return list;
    }

    public synchronized List<Group> getOrgGroups(long zoid, int start, int limit) throws IAMException {
        return page(orgGroups(zoid), start, limit);
    }

    public synchronized Iterator<Group> getOrgGroupsIterator(long zoid) throws IAMException {
        return orgGroups(zoid).iterator();
    }

    public synchronized long getOrgGroupsCount(long zoid) throws IAMException {
        return orgGroups(zoid).size();
    }

    // ---- groups ----

    public synchronized Group getGroup(long zgid) throws IAMException {
        return groups.get(zgid);
    }

    public synchronized List<UserEmail> getGroupEmails(long zgid) throws IAMException {
        return new ArrayList<>();
    }

    public synchronized long addGroup(long zoid, String name, String displayName, String description, int type,
            boolean unused1, boolean unused2, long unused3, Long[] moderators, Long[] groupMembers) throws IAMException {
        for (Group g : orgGroups(zoid)) {
            if (g.getGroupName().equalsIgnoreCase(name)) {
                throw new IAMException(IAMErrorCode.G103);
            }
        }
        long zgid = ids.incrementAndGet();
        groups.put(zgid, new Group(zgid, zoid, name, description, System.currentTimeMillis()));
        members.put(zgid, new LinkedHashMap<>());
        addMembersInGroup(moderators, groupMembers, zgid);
        return zgid;
    }

    public synchronized boolean updateGroup(long zgid, String name, String description) throws IAMException {
        Group g = groups.get(zgid);
        if (g == null) {
            return false;
        }
        for (Group other : orgGroups(g.getZOID())) {
            if (other.getZGID() != zgid && other.getGroupName().equalsIgnoreCase(name)) {
                throw new IAMException(IAMErrorCode.G103);
            }
        }
        groups.put(zgid, new Group(zgid, g.getZOID(), name, description, System.currentTimeMillis()));
        return true;
    }

    public synchronized boolean deleteGroup(long zgid) throws IAMException {
        members.remove(zgid);
        return groups.remove(zgid) != null;
    }

    private List<GroupMember> groupMembers(long zgid) {
        List<GroupMember> list = new ArrayList<>();
        Map<Long, int[]> m = members.get(zgid);
        if (m != null) {
            for (Map.Entry<Long, int[]> e : m.entrySet()) {
                User u = find(e.getKey());
                list.add(new GroupMember(e.getKey(), u == null ? null : u.getPrimaryEmail(), e.getValue()[1] == 1, e.getValue()[0]));
            }
        }
        return list;
    }

    public synchronized Iterator<GroupMember> getGroupMembersIterator(long zgid) throws IAMException {
        return groupMembers(zgid).iterator();
    }

    public synchronized List<GroupMember> getGroupMembers(long zgid, int start, int limit) throws IAMException {
        return groups.containsKey(zgid) ? page(groupMembers(zgid), start, limit) : null;
    }

    public synchronized Long getGroupMemberCount(long zgid) throws IAMException {
        return (long) groupMembers(zgid).size();
    }

    public synchronized GroupMember getGroupMember(long zgid, long zuid) throws IAMException {
        for (GroupMember gm : groupMembers(zgid)) {
            if (gm.getZUID() == zuid) {
                return gm;
            }
        }
        return null;
    }

    public synchronized boolean addMemberInGroup(long zgid, long zuid, boolean isOwner, boolean isModerator, boolean unused) throws IAMException {
        Group g = groups.get(zgid);
        User u = find(zuid);
        if (g == null || u == null) {
            return false;
        }
        if (u.zoid != g.getZOID()) {
            throw new IAMException(IAMErrorCode.G106, "Policy doesn't support to add non org users");
        }
        members.get(zgid).put(zuid, new int[] {isModerator || isOwner ? GroupMember.MODERATOR : GroupMember.MEMBER, isOwner ? 1 : 0});
        return true;
    }

    public synchronized void addMembersInGroup(Long[] moderators, Long[] groupMembers, long zgid) throws IAMException {
        Map<Long, int[]> current = members.getOrDefault(zgid, Map.of());
        for (Long zuid : moderators == null ? new Long[0] : moderators) {
            if (!current.containsKey(zuid)) {
                addMemberInGroup(zgid, zuid, false, true, true);
            }
        }
        for (Long zuid : groupMembers == null ? new Long[0] : groupMembers) {
            if (!current.containsKey(zuid)) {
                addMemberInGroup(zgid, zuid, false, false, true);
            }
        }
    }

    public synchronized boolean changeUserLevel(long zuid, long zgid, int level) throws IAMException {
        Map<Long, int[]> m = members.get(zgid);
        int[] member = m == null ? null : m.get(zuid);
        if (member == null || (level != GroupMember.MEMBER && level != GroupMember.MODERATOR)) {
            return false;
        }
        member[0] = level;
        return true;
    }

    public synchronized boolean deleteMemberFromGroup(long zuid, long zgid) throws IAMException {
        Map<Long, int[]> m = members.get(zgid);
        return m != null && m.remove(zuid) != null;
    }
}
