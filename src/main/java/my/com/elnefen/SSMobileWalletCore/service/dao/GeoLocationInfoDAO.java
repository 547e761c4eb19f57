/*
 * Latitude, longitude and altitude are held as text, with setters only; no getter reads them back
 * and no range check is made.
 */
package my.com.elnefen.SSMobileWalletCore.service.dao;

public class GeoLocationInfoDAO {

    private String latitude;
    private String longitude;
    private String altitude;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }
}
