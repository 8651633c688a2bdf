/*
 * Loads YAML REST configuration into static registries, keyed by base URI, plus a list of prefix
 * URIs and one shared handler instance, which the getters expose to the rest of the framework. A
 * root file containing a files list creates the handler from icrest_handlers_api and loads each
 * listed file recursively, relative to its own directory. A leaf file registers a MetaRegister
 * under its base_uri. All state is static and held in plain collections, so every load adds to
 * what earlier loads registered.
 */
package com.zoho.iam.rest;

import com.zoho.iam.rest.util.ICRESTUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

/**
 * The {@link ICRESTConfiguration} acts as storage platform for
 * storing the {@link MetaRegister} for all the base URI's loaded from the
 * Yml configuration. Also contains the list of prefix URIs of the loaded
 * registers and the configured {@link ICRESTHandler}.
 */
public class ICRESTConfiguration {

    private static final Logger LOGGER = Logger.getLogger(ICRESTConfiguration.class.getName());
    /**
     * Maps each base URI to its MetaRegister; a repeated base URI is refused at load time.
     */
    private static Map<String, MetaRegister> register = new HashMap<>();
    private static List<String> prefixUriList = new ArrayList<>();
    /**
     * A root file always replaces this handler, while a leaf file sets it only when it is still
     * null.
     */
    private static ICRESTHandler iCrestHandler;
    private static Map<String, ICRESTFrameworkContext> frameworkContexts = new HashMap<>();

    public static MetaRegister getRegisterMetaData(String baseURI) {
        return register.get(baseURI);
    }

    /**
     * Returns a new list of the keys in HashMap iteration order, so callers can change it without
     * touching the registry.
     */
    public static List<String> getBaseURIList() {
        List<String> li = new ArrayList<>(register.size());
        for (String baseUri : register.keySet()) {
            li.add(baseUri);
        }
        return li;
    }

    /**
     * Returns the live list, so caller changes affect the stored prefixes.
     */
    public static List<String> getPrefixUriList() {
        return prefixUriList;
    }

    public static ICRESTHandler getICRESTHandler() {
        return iCrestHandler;
    }

    public static ICRESTFrameworkContext getFrameworkContext(String context) {
        return frameworkContexts.get(context);
    }

    /**
     * Load iCREST 2.0 API Configuration file.
     *
     * @param ymlFilePath - Full Yaml file path.
     */
    public static void initRESTConfig(String ymlFilePath) {
        LOGGER.info("@@@@@@ Gonna initialize iCREST 2.0 API conf file @@@@@@");
        Map<String, Object> configMap = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(ymlFilePath);
            Yaml yaml = new Yaml();
            // SnakeYAML returns null for an empty document, which the check below rejects.
            configMap = (Map<String, Object>) yaml.load(fis);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
            // Any read or parse failure aborts loading with an unchecked exception; the finally
            // block closes the stream in both cases.
            throw new RuntimeException("`Yaml file` " + ymlFilePath + " can't be loaded", ex);
        } finally {
            ICRESTUtil.safeClose(fis);
        }

        if (configMap == null || configMap.isEmpty()) {
            throw new RuntimeException("`Yaml file` loaded cannot be null or empty");
        }
        // A root file lists the other yml files to load, relative to its own directory
        if (configMap.containsKey("files")) {
            if (!configMap.containsKey("icrest_handlers_api")) {
                throw new RuntimeException("`icrest_handlers_api` is not configured");
            }
            String handlerClassName = (String) configMap.get("icrest_handlers_api");
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            try {
                // Class.newInstance needs an accessible no-argument constructor; otherwise the
                // checked exceptions below are rethrown as RuntimeException.
                iCrestHandler = (ICRESTHandler) classLoader.loadClass(handlerClassName).newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                LOGGER.log(Level.WARNING, "Exception while loading the icrest handler api class", e);
                throw new RuntimeException("The configured `icrest_handlers_api` can't be instantiated", e);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("The configured `icrest_handlers_api` doesn't exist");
            }
            // Example: /conf/root.yml gives /conf/, so a listed users.yml loads as
            // /conf/users.yml; a path without a slash gives an empty prefix because lastIndexOf
            // returns -1.
            String serverHome = ymlFilePath.substring(0, ymlFilePath.lastIndexOf("/") + 1);
            List<String> filePathList = (List<String>) configMap.get("files");
            for (String filePath : filePathList) {
                // Files load one after another, so an exception in one stops the rest and leaves
                // earlier registrations in place.
                initRESTConfig(serverHome + filePath);
            }
            // A root file registers no base URI of its own.
            return;
        }
         // "base_uri" must be defined at each yml file.
        if (!configMap.containsKey("base_uri")) {
            throw new RuntimeException("`base_uri` is not configured");
        }
        // "icrest_handlers_api" must be defined at any of the yml file. It is the contract for the API. 
        if (iCrestHandler == null) {
            if (!configMap.containsKey("icrest_handlers_api")) {
                throw new RuntimeException("`icrest_handlers_api` is not configured");
            }
            String handlerClassName = (String) configMap.get("icrest_handlers_api");
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            try {
                iCrestHandler = (ICRESTHandler) classLoader.loadClass(handlerClassName).newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                LOGGER.log(Level.WARNING, "Exception while loading the icrest handler api class", e);
                throw new RuntimeException("The configured `icrest_handlers_api` can't be instantiated", e);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("The configured `icrest_handlers_api` doesn't exist");
            }
        }
        String baseURI = (String) configMap.get("base_uri");
        LOGGER.log(Level.INFO, "For the base URI {0} ::: Config Map loaded : {1}", new Object[]{baseURI, configMap});

        // A base URI repeated across files fails loading instead of overwriting the first
        // registration.
        if (register.containsKey(baseURI)) {
            throw new RuntimeException("`base_uri` " + baseURI + " already configured");
        }

        MetaRegister mr = new MetaRegister(configMap);
        String prefixUri = mr.getPrefixURI();
        if (prefixUri != null) {
            // Null prefixes are left out, and duplicate prefixes are not checked.
            prefixUriList.add(prefixUri);
        }
        register.put(baseURI, mr);
    }

}
