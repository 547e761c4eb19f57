package my.com.elnefen.configuration;

import java.net.URI;
import java.util.Properties;

/**
 * The SDK settings of one target. The server follows the app's setting, the system property
 * mss.server (e.g. http://localhost:8080), when it is set; otherwise SERVER_IP (scheme and host)
 * and SERVER_PORT.
 */
public final class Configuration {
    public static final String SERVER_PROPERTY = "mss.server";

    private final Properties properties;

    Configuration(Properties properties) {
        this.properties = properties;
    }

    /**
     * A missing key gives null.
     */
    public String getString(String key) {
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    /**
     * True only for "true" in any letter case; a missing key gives false.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    /**
     * A missing or empty key gives 0; a value that is not a number throws NumberFormatException.
     */
    public int getInteger(String key) {
        String value = getString(key);
        return value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    public String getServerHost() {
        URI server = getServerProperty();
        return server == null ? getString("SERVER_IP") : server.getScheme() + "://" + server.getHost();
    }

    public String getServerPort() {
        URI server = getServerProperty();
        if (server == null) {
            return getString("SERVER_PORT");
        }
        int port = server.getPort() != -1 ? server.getPort() : ("https".equalsIgnoreCase(server.getScheme()) ? 443 : 80);
        return String.valueOf(port);
    }

    private static URI getServerProperty() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null || server.trim().length() == 0 ? null : URI.create(server.trim());
    }

    public boolean isSimulationMode() {
        return getBoolean("SIMULATE_MODE");
    }

    public boolean isRootDetectionEnabled() {
        return getBoolean("CHECK_DEVICE_MANDATORY");
    }
}
