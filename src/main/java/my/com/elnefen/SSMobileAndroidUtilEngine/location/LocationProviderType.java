package my.com.elnefen.SSMobileAndroidUtilEngine.location;

/**
 * Google: the device's location service. Simulate: no device checks and no fixes, the handler
 * only reports that it waits for an update.
 */
public enum LocationProviderType {
    LocationProviderTypeGoogle,
    LocationProviderTypeSimulate
}
