package my.com.elnefen.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class ConfigurationFactory {

    private ConfigurationFactory() {
    }

    /**
     * The file name of the target without prefix or extension, e.g. "production".
     */
    public static String getConfigurationFileName(ConfigurationTarget target) {
        return target.name();
    }

    /**
     * Reads a properties file (KEY=value a line, UTF-8) and closes the stream.
     */
    public static Configuration get(ConfigurationTarget target, InputStream inputStream) throws IOException {
        Properties properties = new Properties();
        try {
            properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        } finally {
            inputStream.close();
        }
        return new Configuration(properties);
    }
}
