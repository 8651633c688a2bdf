// Stand-in for the resource layer's REST constants: the header names used here.
package com.zoho.resource.util;

public class RESTConstants {
    public enum HTTPHeader {
        ACCEPT_TYPE_OVERRIDE("X-Accept");

        private final String name;

        HTTPHeader(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
