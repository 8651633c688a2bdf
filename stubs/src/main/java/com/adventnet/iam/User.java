// Stand-in for the identity server's user record. The store keeps its own instances and hands out copies.
package com.adventnet.iam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class User {
    long zuid;
    long zoid = -1L;
    String loginName;
    int userRole;
    boolean active = true;
    String fullName;
    String displayName;
    String country;
    String language;
    String timezone;
    String skypeId;
    String gender;
    Address address;
    OrgLocation workAddress;
    long lastModifiedTime = -1L;
    List<UserEmail> emails = new ArrayList<>();
    Properties properties = new Properties();

    public User() {
    }

    public User(User other) {
        zuid = other.zuid;
        zoid = other.zoid;
        loginName = other.loginName;
        userRole = other.userRole;
        active = other.active;
        fullName = other.fullName;
        displayName = other.displayName;
        country = other.country;
        language = other.language;
        timezone = other.timezone;
        skypeId = other.skypeId;
        gender = other.gender;
        address = other.address;
        workAddress = other.workAddress;
        lastModifiedTime = other.lastModifiedTime;
        emails = new ArrayList<>(other.emails);
        properties = (Properties) other.properties.clone();
    }

    public Map<String, Long> getData() {
        Map<String, Long> data = new HashMap<>();
        data.put("ZUID", zuid);
        data.put("ZOID", zoid);
        return data;
    }

    public long getZUID() { return zuid; }
    public long getZOID() { return zoid; }
    public String getZaid() { return String.valueOf(zoid); }
    public String getLoginName() { return loginName; }
    public int getUserRole() { return userRole; }
    public boolean isActive() { return active; }
    public String getFullName() { return fullName; }
    public String getDisplayName() { return displayName; }
    public String getCountry() { return country; }
    public String getLanguage() { return language; }
    public String getTimezone() { return timezone; }
    public String getSkypeId() { return skypeId; }
    public String getGender() { return gender; }
    public Address getAddress() { return address; }
    public OrgLocation getWorkAddress() { return workAddress; }
    public long getLastModifiedTime() { return lastModifiedTime; }
    public Properties getProperties() { return properties; }
    public List<UserEmail> getEmails() { return emails; }

    public String getPrimaryEmail() {
        for (UserEmail email : emails) {
            if (email.isPrimary()) {
                return email.getEmailId();
            }
        }
        return null;
    }

    public UserEmail getEmail(String emailId) {
        for (UserEmail email : emails) {
            if (email.getEmailId().equalsIgnoreCase(emailId)) {
                return email;
            }
        }
        return null;
    }

    public void addEmail(UserEmail email) {
        emails.add(email);
    }
}
