/*
 * Wi-Fi frequency band choices: 2.4 GHz or 5.8 GHz.
 */
package com.briritor.x9.state;

/**
 * WiFi频段枚举
 */
public enum WifiBand {
    WIFI_2_4G,
    WIFI_5_8G
}
