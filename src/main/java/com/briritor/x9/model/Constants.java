/*
 * String keys and the preference file name used with PreferenceStore; the adapter reads the stored
 * SSID with shareName and ssidName.
 */
package com.briritor.x9.model;

public class Constants {
    /**
     * Name of the preference store the other keys are read from.
     */
    public static String shareName="x9ShareName";

    public static String ssidName="x9SsidName";

    public static String passwordKey="x9Sasswd";

    public static String sensitivity="x9Sensitity";

    public static String height="x9Hight";

    public static String cameraResolution="x9CameraResolution";

    public static String cameraVideoVisible="x9CameraVideoVisiable";

    public static String updateDetailVersionAction="x9UpdateDetialVersionAction";

    public static String updateDetailFlags="x9UpdateDetailFlags";

    public static String switchWifi="x9SwitchWifi";

    public static String graphicReset="x9_graphic_reset";
}
