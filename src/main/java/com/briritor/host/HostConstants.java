package com.briritor.host;

import com.alibaba.fastjson.JSON;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.network.entity.UpfirewareDto;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by both products: the server's firmware list and the files downloaded from it
 * (kept in the settings), the firmware versions read from the connected device, and the
 * device's version numbers.
 */
public class HostConstants {
    private static final String KEY_FIRMWARE_DETAIL = "host_firmware_detail";
    private static final String KEY_DOWN_FINISHED_FW = "host_down_finished_fw";

    private static final List<LocalFwEntity> localFwEntitys = new ArrayList<>();
    private static String sysVersion;
    private static String fcVersion;
    private static String mcuVersion;
    private static int cloudVersion;
    private static int handVersion;

    /** Keeps one entry per type and model: a new one replaces the old. */
    public static synchronized void saveLocalFirmware(LocalFwEntity entity) {
        for (int i = 0; i < localFwEntitys.size(); i++) {
            LocalFwEntity old = localFwEntitys.get(i);
            if (old.getType() == entity.getType() && old.getModel() == entity.getModel()) {
                localFwEntitys.set(i, entity);
                return;
            }
        }
        localFwEntitys.add(entity);
    }

    public static synchronized void clearLocalFwEntitys() {
        localFwEntitys.clear();
    }

    public static synchronized List<LocalFwEntity> getLocalFwEntitys() {
        return new ArrayList<>(localFwEntitys);
    }

    /** The whole list the server last gave, downloaded or not. */
    public static List<UpfirewareDto> getFirmwareDetail() {
        return read(KEY_FIRMWARE_DETAIL);
    }

    public static void setFirmwareDetail(List<UpfirewareDto> list) {
        PreferenceStore.getInstance().put(KEY_FIRMWARE_DETAIL, JSON.toJSONString(list));
    }

    /** The entries whose file is downloaded and matched its hash. */
    public static List<UpfirewareDto> getDownFinishedFw() {
        return read(KEY_DOWN_FINISHED_FW);
    }

    /** The same downloaded entries; the products check each one's version zone themselves. */
    public static List<UpfirewareDto> getDownZoneFinishedFw() {
        return getDownFinishedFw();
    }

    public static void setDownFinishedFw(List<UpfirewareDto> list) {
        PreferenceStore.getInstance().put(KEY_DOWN_FINISHED_FW, JSON.toJSONString(list));
    }

    private static List<UpfirewareDto> read(String key) {
        String json = PreferenceStore.getInstance().getString(key, null);
        return json == null ? new ArrayList<UpfirewareDto>() : JSON.parseArray(json, UpfirewareDto.class);
    }

    public static String getSysVersion() { return sysVersion; }
    public static void setSysVersion(String version) { sysVersion = version; }
    public static String getFcVersion() { return fcVersion; }
    public static void setFcVersion(String version) { fcVersion = version; }
    public static String getMcuVersion() { return mcuVersion; }
    public static void setMcuVersion(String version) { mcuVersion = version; }
    public static int getCloudVersion() { return cloudVersion; }
    public static void setCloudVersion(int version) { cloudVersion = version; }
    public static int getHandVersion() { return handVersion; }
    public static void setHandVersion(int version) { handVersion = version; }
}
