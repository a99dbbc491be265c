package com.briritor.kernel.region;

/**
 * The service region the user chose, stored under "service_item_key"; info is the region's
 * name string resource.
 */
public class ServiceItem {
    private int info;

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }
}
