package my.com.elnefen.SSMobileAndroidUtilEngine.location;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;

public interface LocationServiceHandlerListener {
    /**
     * Updates are started and the handler waits for the next fix.
     */
    void locationServiceHandlerWaitLocationUpdate();

    void locationServiceHandlerDidReceiveLocation(String latitude, String longitude, String altitude);

    /**
     * 9950 permission denied, 9951 location service off, 9953 fix from a mock provider.
     */
    void locationServiceHandlerDidReceiveError(SSError error, boolean isPermissionDeniedForAlways);

    void locationServiceHandlerDidResetLocation();
}
