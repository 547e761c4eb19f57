package my.com.elnefen.configuration;

/**
 * The build the SDK runs as; each target has its own configuration file.
 */
public enum ConfigurationTarget {
    production
}
