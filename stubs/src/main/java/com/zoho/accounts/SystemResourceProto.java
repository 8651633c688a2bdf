// Stand-in for the accounts server's data-centre location record.
package com.zoho.accounts;

public class SystemResourceProto {
    public static class DCLocation {
        private final String location;
        private final String serverUrl;
        private final String basedomain;
        private final boolean isPrefixed;

        public DCLocation(String location, String serverUrl, String basedomain, boolean isPrefixed) {
            this.location = location;
            this.serverUrl = serverUrl;
            this.basedomain = basedomain;
            this.isPrefixed = isPrefixed;
        }

        public String getLocation() { return location; }
        public String getServerUrl() { return serverUrl; }
        public String getBasedomain() { return basedomain; }
        public boolean getIsPrefixed() { return isPrefixed; }
    }
}
