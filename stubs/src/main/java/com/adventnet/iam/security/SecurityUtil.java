// Stand-in for the security library's utilities: the XML parser factory, the XSS check and isValid.
package com.adventnet.iam.security;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SecurityUtil {

    /** A parser with the given SAX features set; namespace aware when the namespaces feature is on. */
    public static DocumentBuilder getDocumentBuilder(boolean validating, boolean expandEntityReferences, Properties features)
            throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(validating);
        factory.setExpandEntityReferences(expandEntityReferences);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        for (Map.Entry<Object, Object> e : features.entrySet()) {
            factory.setFeature((String) e.getKey(), (Boolean) e.getValue());
        }
        factory.setNamespaceAware(Boolean.TRUE.equals(features.get("http://xml.org/sax/features/namespaces")));
        return factory.newDocumentBuilder();
    }

    /** True when the value holds markup or a script URL. */
    public static boolean detectXSS(String value) {
        if (value == null) {
            return false;
        }
        String v = value.toLowerCase(Locale.ROOT);
        return v.contains("<") || v.contains(">") || v.contains("javascript:");
    }

    public static boolean isValid(Object value) {
        return value != null && !"".equals(value) && !"null".equals(value);
    }
}
