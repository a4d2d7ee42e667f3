package com.baidu.location;

/**
 * Stand-in for a Baidu location fix: its city and address.
 */
public class BDLocation {

    private final String city;
    private final String addrStr;

    BDLocation(String city, String addrStr) {
        this.city = city;
        this.addrStr = addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
