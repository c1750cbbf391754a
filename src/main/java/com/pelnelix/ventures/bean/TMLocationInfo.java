package com.pelnelix.ventures.bean;

import android.location.Location;

/**
 * 一次定位的结果：成功时有 location 和地址，失败时只有 errorCode
 */
public class TMLocationInfo {

    private Location location;
    /**
     * Stays 0 unless a failed request sets it.
     */
    private int errorCode;
    private final AddressComponent addressComponent = new AddressComponent();

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public AddressComponent getAddressComponent() {
        return addressComponent;
    }

    public static class AddressComponent {
        private String province;
        private String city;
        private String district;

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public void set(String province, String city, String district) {
            this.province = province;
            this.city = city;
            this.district = district;
        }
    }
}
