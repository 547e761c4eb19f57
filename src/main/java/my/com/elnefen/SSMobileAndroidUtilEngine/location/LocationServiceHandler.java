/*
 * Tracks the device location for one provider type and passes fixes and failures to a single
 * delegate. getInstance keeps one handler per LocationProviderType in a shared map.
 * startLocationUpdates checks permission and the location service, registers locationListener once
 * guarded by the updating flag, and replays the last known fix. Every fix goes through
 * handleLocation, which rejects mock locations and otherwise stores latitude, longitude and
 * altitude as strings for the getters. Errors reach the delegate as SSError codes through
 * notifyError.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.EnumMap;

import my.com.elnefen.SSMobileAndroidUtilEngine.AndroidUtilAPI;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;

/**
 * One handler a provider type. The latest fix is kept as text; it is empty until a fix arrives.
 */
public final class LocationServiceHandler {
    /**
     * Shared by every caller; all access goes through the synchronized getInstance.
     */
    private static final EnumMap<LocationProviderType, LocationServiceHandler> instances =
            new EnumMap<LocationProviderType, LocationServiceHandler>(LocationProviderType.class);

    private final LocationProviderType providerType;
    private LocationServiceHandlerListener delegate;
    private LocationManager locationManager;
    /**
     * True from a successful requestLocationUpdates until stopUpdates; it keeps a second start
     * from registering the listener twice.
     */
    private boolean updating;
    private String latitude = "";
    private String longitude = "";
    private String altitude = "";

    /**
     * One listener object per handler, so removeUpdates unregisters exactly what
     * requestLocationUpdates added; callbacks arrive on the main looper given at registration.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Disabling one provider only matters when no location service is left; then updates
            // stop and 9951 is reported. E.g. below API 28, turning GPS off while network location
            // stays on changes nothing.
            if (locationManager != null && !isLocationServiceEnabled(locationManager)) {
                stopUpdates();
                notifyError("9951", false);
            }
        }
    };

    private LocationServiceHandler(LocationProviderType providerType) {
        this.providerType = providerType;
    }

    public static synchronized LocationServiceHandler getInstance(LocationProviderType providerType) {
        LocationServiceHandler instance = instances.get(providerType);
        if (instance == null) {
            instance = new LocationServiceHandler(providerType);
            instances.put(providerType, instance);
        }
        return instance;
    }

    public void setDelegate(LocationServiceHandlerListener delegate) {
        this.delegate = delegate;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAltitude() {
        return altitude;
    }

    /**
     * Checks the permission and the location service, starts the updates if they are not running
     * and reports that it waits for a fix. With reset the kept fix is cleared and the updates are
     * started again.
     */
    public void startLocationUpdates(boolean reset) {
        // Reset stops updates first, so the code below registers the listener again with a fresh
        // provider choice.
        if (reset) {
            stopUpdates();
            latitude = "";
            longitude = "";
            altitude = "";
            if (delegate != null) {
                delegate.locationServiceHandlerDidResetLocation();
            }
        }
        // Simulate skips every system check; with reset it still clears the fix and tells the
        // delegate.
        if (providerType == LocationProviderType.LocationProviderTypeSimulate) {
            if (delegate != null) {
                delegate.locationServiceHandlerWaitLocationUpdate();
            }
            return;
        }
        Context context = AndroidUtilAPI.getContext();
        // Either fine or coarse permission is enough; 9950 is reported only when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopUpdates();
            notifyError("9950", false);
            return;
        }
        // Kept in a field so the listener and stopUpdates can use it later.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !isLocationServiceEnabled(locationManager)) {
            stopUpdates();
            notifyError("9951", false);
            return;
        }
        if (!updating) {
            // GPS is used when enabled, otherwise network. The choice is made once at
            // registration, so enabling GPS later does not switch provider until a reset.
            String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            try {
                // The interval and the minimum distance are read from AndroidUtilAPI at each
                // registration.
                locationManager.requestLocationUpdates(provider, AndroidUtilAPI.getLocationUpdateInterval(),
                        AndroidUtilAPI.getLocationMinDistance(), locationListener, Looper.getMainLooper());
                updating = true;
                // A cached fix is delivered at once, so the delegate may get DidReceiveLocation
                // before WaitLocationUpdate.
                Location lastLocation = locationManager.getLastKnownLocation(provider);
                if (lastLocation != null) {
                    handleLocation(lastLocation);
                }
            } catch (SecurityException ex) {
                // The return skips the wait callback, so the delegate gets only the 9950 error.
                notifyError("9950", false);
                return;
            }
        }
        if (delegate != null) {
            delegate.locationServiceHandlerWaitLocationUpdate();
        }
    }

    private void stopUpdates() {
        // removeUpdates is called only for a registered listener; updating is cleared either way.
        if (updating && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        updating = false;
    }

    private void handleLocation(Location location) {
        // Mock detection uses isMock from API 31 (S) and isFromMockProvider below it. A mock fix
        // is reported as 9953 and leaves the kept values untouched.
        boolean mock = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? location.isMock() : location.isFromMockProvider();
        if (mock) {
            notifyError("9953", false);
            return;
        }
        // Stored as Java's decimal text, e.g. 3.1390 becomes "3.139".
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        altitude = String.valueOf(location.getAltitude());
        if (delegate != null) {
            delegate.locationServiceHandlerDidReceiveLocation(latitude, longitude, altitude);
        }
    }

    private static boolean isLocationServiceEnabled(LocationManager manager) {
        // From API 28 (P) the system-wide location switch decides; below it, GPS or network being
        // enabled is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Every caller in this class passes false for the flag. With no delegate set the error is
     * dropped, so errors raised before setDelegate are lost.
     */
    private void notifyError(String code, boolean isPermissionDeniedForAlways) {
        if (delegate != null) {
            delegate.locationServiceHandlerDidReceiveError(
                    new SSError("SSMobileAndroidUtilEngine", SSErrorType.SSErrorTypeApplication, code, null, null, null, null),
                    isPermissionDeniedForAlways);
        }
    }
}
