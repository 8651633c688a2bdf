/*
 * Loads the inherited settings from a Java properties file when it is constructed. It overwrites
 * each default only when its key is present, so a file without any of these keys keeps 500, 50,
 * false and false.
 */
package com.zoho.iam.rest.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ICRESTCustomConfigurationViaFile extends ICRESTCustomConfiguration{

    private static final Logger LOGGER = Logger.getLogger(ICRESTCustomConfigurationViaFile.class.getName());

    private static final String MULTI_OPERATIONS_THRESHOLD_KEY = "multi.operations.threshold";
    private static final String MULTI_IDENTIFIERS_THRESHOLD_KEY = "multi.identifiers.threshold";
    private static final String PROPOGATE_STATUS_CODE_KEY = "propagate.status.code";
    private static final String TRIGGER_AUTHORIZE_FOR_SUBRESOURCE_KEY = "trigger.authorize.for.subresource";

	public ICRESTCustomConfigurationViaFile (String propertiesFilePath) {
		LOGGER.log(Level.INFO, "Initing ICREST custom congif via properties file");
        Properties properties = new Properties();
        // Try-with-resources closes the stream, and an IOException such as a missing file is
        // rethrown unchecked, which fails construction.
        try (FileInputStream fis = new FileInputStream(propertiesFilePath)) {
            properties.load(fis);
        } catch (IOException e) {
            throw new RuntimeException("Failed to read properties file", e);
        }

        if (properties.containsKey(MULTI_OPERATIONS_THRESHOLD_KEY)) {
            // Integer.parseInt throws NumberFormatException for a non-integer value, which also
            // aborts construction.
            multiOperationsThreshold = Integer.parseInt(properties.get(MULTI_OPERATIONS_THRESHOLD_KEY).toString());
        }
        if (properties.containsKey(MULTI_IDENTIFIERS_THRESHOLD_KEY)) {
            multiIdentifiersThreshold = Integer.parseInt(properties.get(MULTI_IDENTIFIERS_THRESHOLD_KEY).toString());
        }
        if (properties.containsKey(PROPOGATE_STATUS_CODE_KEY)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so a value such
            // as "yes" turns the flag off.
            propagateStatusCode = Boolean.parseBoolean(properties.get(PROPOGATE_STATUS_CODE_KEY).toString());
        }
        if (properties.containsKey(TRIGGER_AUTHORIZE_FOR_SUBRESOURCE_KEY)) {
            triggerAuthorizeForSubResources = Boolean.parseBoolean(properties.get(TRIGGER_AUTHORIZE_FOR_SUBRESOURCE_KEY).toString());
        }
    }
}
