/*
 * Holds app-wide constants for the web API base, a numeric short code and the version string, plus
 * a server address that can be overridden by a system property.
 */
package com.solverex.findme.utilities;

public class ConstatValues {
        /**
         * Fixed at class load and not affected by the findme.server property that getServerAddress
         * reads.
         */
        public static final String WEB_API_ADDRESS = "http://203.0.113.10:1000/sample-api";
        public static final int SHORT_CODE = 35083;
        public static final String APP_VERSION = "1.9";

        // The app's server; -Dfindme.server=http://host:port points it elsewhere.
        public static String getServerAddress() {
                // The default shares host and port with WEB_API_ADDRESS but has no path.
                return System.getProperty("findme.server", "http://203.0.113.10:1000");
        }
}
