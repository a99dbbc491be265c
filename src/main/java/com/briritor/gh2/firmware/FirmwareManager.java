/*
 * Keeps the firmware versions the device reports, keyed by type, and builds from them and the
 * server's firmware details a list of items to upgrade. addLocalFirmware must run before
 * loadUpgradeList, because an entry whose type has no local record is skipped. loadUpgradeList
 * refills the shared upgradeList in place, sorts it by module index and saves it to the preference
 * store. hasUpgradeAvailable reloads the list and looks for a forced item, while hasUpgrades and
 * getUpgradeList only read the last result.
 */
package com.briritor.gh2.firmware;

import com.briritor.gh2.util.ModeIndexMapper;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.upgrade.impl.DefaultFirmwareItem;
import com.briritor.kernel.upgrade.model.FirmwareItem;
import com.briritor.kernel.upgrade.model.LocalFirmwareInfo;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.network.entity.UpfirewareDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirmwareManager {

    private static FirmwareManager instance = new FirmwareManager();
    /**
     * Each load clears and refills this list in place, so a caller holding it sees the newest
     * contents.
     */
    public List<FirmwareItem> upgradeList = new ArrayList<>();
    private Map<Integer, LocalFirmwareInfo> localFirmwareMap = new HashMap<>();

    public static synchronized FirmwareManager getInstance() {
        if (instance == null) {
            instance = new FirmwareManager();
        }
        return instance;
    }

    public void addLocalFirmware(LocalFirmwareInfo firmwareInfo) {
        if (firmwareInfo != null) {
            // The entry is persisted through HostConstants and then kept in memory under its type;
            // a later entry of the same type replaces the earlier one.
            HostConstants.saveLocalFirmware(new LocalFwEntity(firmwareInfo.getType(), firmwareInfo.getModel(), firmwareInfo.getVersion(), firmwareInfo.getSysName()));
            localFirmwareMap.put((int) firmwareInfo.getType(), firmwareInfo);
        }
    }

    public void clearLocalFirmware() {
        if (localFirmwareMap != null) {
            localFirmwareMap.clear();
        }
    }

    public Map<Integer, LocalFirmwareInfo> getLocalFirmwareMap() {
        return localFirmwareMap;
    }

    public List<FirmwareItem> loadUpgradeList() {
        upgradeList.clear();
        FirmwareItem firmwareItem;
        List<UpfirewareDto> upfirewareDetail = HostConstants.getFirmwareDetail();

        if (upfirewareDetail != null && upfirewareDetail.size() > 0) {
            for (UpfirewareDto upfirewardUnit : upfirewareDetail) {
                // The logic version is turned into text and parsed, so a non-numeric value throws
                // NumberFormatException and ends the whole load.
                int newVersion = Integer.parseInt("" + upfirewardUnit.getLogicVersion());
                int type = upfirewardUnit.getType();
                int model = upfirewardUnit.getModel();
                String fileEncode = upfirewardUnit.getFileEncode();
                File file = new File(PathUtils.getFirmwarePath(upfirewardUnit.getSysName()));

                // Types 3 and 8 on model 5 are both sent as type 8 and told apart by their model
                int itemType;
                if (type == 3 && model == 5) {
                    itemType = 8;
                    model = 1;
                } else if (type == 8 && model == 5) {
                    itemType = 8;
                    model = 2;
                } else {
                    itemType = type;
                }

                // Only a downloaded file whose hash matches the server's fileEncode is offered; a
                // missing or partial file is skipped.
                if (fileEncode.equals(PathUtils.getFileHash(file))) {
                    // The lookup and the module index below use the type as sent, not the remapped
                    // itemType; only the built item carries the remapped type and model.
                    LocalFirmwareInfo firmwareInfo2 = localFirmwareMap.get(type);
                    if (firmwareInfo2 != null) {
                        int oldVersion = firmwareInfo2.getVersion(); // 本地版本
                        boolean isNormal, isDown, isForceUpgrade;
                        // For example, local 5 and new 7 give a normal upgrade, and new 4 with
                        // force sign "1" gives a downgrade. Force sign "2" with new 7 also marks
                        // the item forced, and equal versions add nothing.
                        isNormal = newVersion > oldVersion;
                        isDown = "1".equals(upfirewardUnit.getForceSign()) && newVersion != oldVersion;
                        isForceUpgrade = "2".equals(upfirewardUnit.getForceSign()) && newVersion > oldVersion;
                        if (isNormal || isDown || isForceUpgrade ) {
                            int index = ModeIndexMapper.mapModeToIndex(type);

                            firmwareItem = new DefaultFirmwareItem();
                            firmwareItem.setType((byte) itemType);
                            firmwareItem.setModel((byte) model);
                            firmwareItem.setIndex(index);
                            firmwareItem.setLocalFirmware(firmwareInfo2);
                            String filePath = file.getAbsolutePath();
                            firmwareItem.setFilePath(filePath);
                            firmwareItem.setUpdateContent(upfirewardUnit.getUpdateContent());
                            firmwareItem.setNewVersion((upfirewardUnit.getLogicVersion()));
                            firmwareItem.setFileSize(Long.valueOf(upfirewardUnit.getFileSize()));
                            firmwareItem.setSysName(upfirewardUnit.getSysName());
                            firmwareItem.setForceUpgrade(isForceUpgrade);// 是否强制升级
                            // A local version of 1 marks the item as needing a reset.
                            if (oldVersion == 1) {
                                firmwareItem.setResetRequired(true);
                            }
                            upgradeList.add(firmwareItem);
                        }
                    }
                }
            }
        }

        // Sorting by index sets the order in which the upgrader works through the items.
        VersionComparator comparator = new VersionComparator();
        Collections.sort(upgradeList, comparator);

        // The list is saved even when it is empty.
        PreferenceStore.getInstance().saveObject("online_upgrade_fimware_version", upgradeList);

        return upgradeList;
    }


    public boolean hasUpgrades() {
        return upgradeList != null && upgradeList.size() > 0;
    }

    public List<FirmwareItem> getUpgradeList() {
        return upgradeList;
    }

    /**
     * Reloading clears and rebuilds upgradeList and saves it again; only a forced item makes this
     * return true.
     */
    public boolean hasUpgradeAvailable() {
        List<FirmwareItem> upList = loadUpgradeList();
        if (upList.size() > 0) {
            for (FirmwareItem item : upList) {
                if (item.isForceUpgrade()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Items are compared by index alone, and Collections.sort is stable, so items of equal index
     * keep their load order. Any argument that is not a FirmwareItem throws ClassCastException.
     */
    public class VersionComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            FirmwareItem o1 = (FirmwareItem) lhs;
            FirmwareItem o2 = (FirmwareItem) rhs;
            return o1.getIndex() > o2.getIndex() ? 1 : (o1.getIndex() < o2.getIndex() ? -1 : 0);
        }
    }
}
