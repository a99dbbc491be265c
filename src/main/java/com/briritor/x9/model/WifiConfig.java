/*
 * Plain holder for a WiFi mode number, network name and password.
 */
package com.briritor.x9.model;

public class WifiConfig {
    public int mode;

    public String ssid;

    public String password;
}
