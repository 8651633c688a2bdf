/*
 * Holds the access rules for one resource and method, read once from a configuration map in the
 * constructor and then only exposed through getters, so nothing changes after construction.
 */
package com.zoho.iam.rest.authorization;

import com.zoho.iam.rest.ICRESTConstants;

import java.util.Map;

public class AccessControlData {

    private  String         resourceName;
    private  ICRESTConstants.Method         method;
    private  boolean        passwordRequired;
    private  String         configuredRoles;
    private  boolean        roleHierarchy;

    public AccessControlData(String resourceName, ICRESTConstants.Method method, Map<String, Object> map) {
        this.resourceName = resourceName;
        this.method = method;
        // The roles text is kept as given, or null when the key is absent; a non-String value
        // throws ClassCastException.
        this.configuredRoles = (String) map.get("roles");
        // A missing role_hierarchy key defaults to true and a missing password key to false; a
        // present key whose value is null throws NullPointerException when the ternary unboxes it.
        this.roleHierarchy = map.containsKey("role_hierarchy")? (Boolean) map.get("role_hierarchy") : true;
        this.passwordRequired = map.containsKey("password")? (Boolean) map.get("password") : false;
    }

    public String getResourceName() {
        return resourceName;
    }

    public ICRESTConstants.Method getMethod() {
        return method;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    public boolean isRoleHierarchyEnabled() {
        return roleHierarchy;
    }

    public String getRoles() {
        return configuredRoles;
    }

}
