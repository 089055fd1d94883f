// Stand-in for BDLocation of Baidu's location SDK, which no registry serves. It is not the
// maker's code: a fix as LocationClient (also a stand-in) reports it from the device.
package com.baidu.location;

/**
 * One location fix: coordinates, and the address parts found for them (null when unknown).
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String district;

    BDLocation(double latitude, double longitude, String province, String city, String district) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
