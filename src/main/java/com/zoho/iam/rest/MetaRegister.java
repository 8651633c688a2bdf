/*
 * Builds the registration for one base URI from a configuration map. It checks the required keys,
 * splits the version list, loads the URI handler class by name, wraps the optional default access
 * control, and turns each resource entry into ICRESTMetaData keyed by its lowercased unique name.
 * All of this happens in the constructor. A missing required key or a duplicate resource stops it
 * with a RuntimeException before ICRESTMetaDataResolver.init receives the finished resource map.
 */
package com.zoho.iam.rest;

import com.zoho.iam.rest.authorization.AccessControlData;
import com.zoho.iam.rest.metadata.ICRESTMetaData;
import com.zoho.iam.rest.metadata.ICRESTMetaDataResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MetaRegister {

    private static final Logger    LOGGER               = Logger.getLogger(MetaRegister.class.getName());

    private String                 baseURI              = null;
    private List<ICRESTversion>    versions;
    private String                 resourceBasePackage  = null;
    private String                 apiServerURL         = null;
    private String                 prefixUri            = null;
    private ICRESTUriHandler           accessController;

    private Map<ICRESTConstants.Method, AccessControlData>    defaultACMap;
    private Map<String, ICRESTMetaData>    rmdMap;

    public MetaRegister(Map<String, Object> configMap) {
        // base_uri is read without a presence check, so when the key is absent baseURI stays null.
        baseURI = (String) configMap.get("base_uri");
        prefixUri = configMap.containsKey("prefix_uri") ? (String) configMap.get("prefix_uri") : null;
        if (!configMap.containsKey("api_server_url")) {
            throw new RuntimeException("`api_server_url` is not configured");
        }
        apiServerURL = (String) configMap.get("api_server_url");
        if (!configMap.containsKey("handlers_package")) {
            throw new RuntimeException("`handlers_package` is not configured");
        }
        resourceBasePackage = (String) configMap.get("handlers_package");
        if (!configMap.containsKey("versions")) {
            throw new RuntimeException("`versions` is not configured");
        }
        String multiVersions = (String) configMap.get("versions");
        // Entries are not trimmed: "v1, v2" yields versions "v1" and " v2", and the package lookup
        // key becomes " v2_base_package". An empty string yields one version named "".
        for(String v : multiVersions.split(",")) {
            ICRESTversion version;
            if(configMap.containsKey(v+"_base_package")) {
                version = new ICRESTversion(v, (String) configMap.get(v+"_base_package"));
            } else {
                version = new ICRESTversion(v, null);
            }
            // The list is created on the first entry. A value made only of commas, such as ",",
            // splits into no entries and leaves versions null.
            if (versions == null) {
                versions = new ArrayList<ICRESTversion>();
            }
            versions.add(version);
        }
        if (!configMap.containsKey("icresturi_handler_api")) {
            throw new RuntimeException("`icresturi_handler_api` is not configured");
        }
        String authClass = (String) configMap.get("icresturi_handler_api");
        // The thread's context class loader is used so that the handler class can be found in the
        // running application's loader. The class needs an accessible no-argument constructor.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            accessController = (ICRESTUriHandler) classLoader.loadClass(authClass).newInstance();
        }
        catch (InstantiationException | IllegalAccessException e) {
            LOGGER.log(Level.WARNING, "Exception while loading the authorization class", e);
            throw new RuntimeException("The configured `icresturi_handler_api` can't be instantiated", e);
        }
        catch (ClassNotFoundException e) {
            throw new RuntimeException("The configured `access_controller_api` doesn't exist");
        }
        // Without default_access_control, defaultACMap stays null. Otherwise the built map is
        // wrapped read-only.
        if (configMap.containsKey("default_access_control")) {
            Map<ICRESTConstants.Method, AccessControlData> accessControlDataMap = ICRESTMetaData.getAccessControlDataMap(null, (Map<String, Map<String, Object>>) configMap.get("default_access_control"));
            defaultACMap = Collections.unmodifiableMap(accessControlDataMap);
        }
        // resources has no presence check and its size is used at once, so this key is required.
        List<Map<String, Object>> resources = (List<Map<String, Object>>) configMap.get("resources");
        rmdMap = new HashMap<String, ICRESTMetaData>(resources.size());
        for (Map<String, Object> map : resources) {
            ICRESTMetaData rmd = new ICRESTMetaData(map);
            // Names are lowercased before the duplicate check, so "Users" and "users" count as the
            // same resource.
            String uniqueName = rmd.getUniqueName().toLowerCase();
            if (rmdMap.containsKey(uniqueName)) {
                throw new RuntimeException("Resource `"+rmd.getResourceName()+"` has been configured more than once");
            }
            // Sub-resource names are checked against the resources registered before this one.
            // Only the parent is put into rmdMap.
            if(rmd.hasSubResources()) {
                for (ICRESTMetaData subRMD : rmd.getSubResources()) {
                    if(rmdMap.containsKey(subRMD.getUniqueName().toLowerCase())) {
                        throw new RuntimeException("Resource `"+subRMD.getUniqueName()+"` has been configured more than once");
                    }
                }
            }
            LOGGER.info("@@@@@@ Meta Registered : "+uniqueName + "@@@@@@");
            rmdMap.put(uniqueName, rmd);
        }
        ICRESTMetaDataResolver.init(baseURI, rmdMap);
        LOGGER.log(Level.INFO, "For baseURI {0} ::: RMD Loaded : {1}", new Object[] {baseURI,rmdMap});
    }

    public String getBaseURI() {
        return baseURI;
    }

    public String getAPIServerURL() {
        return apiServerURL;
    }

    public ICRESTUriHandler getICRESTHandler() {
        return accessController;
    }

    public Map<ICRESTConstants.Method, AccessControlData> getDefaultAccessControlDataMap() {
        return defaultACMap;
    }

    /**
     * Returns the same HashMap that was passed to ICRESTMetaDataResolver.init, not a copy.
     */
    public Map<String, ICRESTMetaData> getResourceMetaDataMap() {
        return rmdMap;
    }

    public List<ICRESTversion> getVersions() {
        return versions;
    }

    /**
     * An inner class, so each version reads the resourceBasePackage of the MetaRegister that
     * created it.
     */
    public class ICRESTversion {
        private String version = null;
        private String versionsPackage = null;
        public ICRESTversion(String version, String versionsPackage) {
            this.version = version;
            this.versionsPackage = versionsPackage;
        }
        public String getVersion() {
            return version;
        }
        public String getPackage() {
            // With versions "v1,v2" and only v2_base_package set, v1 returns handlers_package and
            // v2 returns its own package.
            if(versionsPackage == null) {
                return resourceBasePackage;
            }
            return versionsPackage;
        }
    }

    public String getPrefixURI() {
        return prefixUri;
    }

}
