/*
 * Decides which downloaded firmware packages should be installed by matching them against the
 * local firmware list; both lists are read from HostConstants on every call. getUpgradableFirmware
 * holds the rules and sorts its result. The count, total size, size text, force check and
 * update-prompt check each rebuild that list instead of caching it. Two helpers pull digit groups
 * out of version strings around the last "sp" marker. A static selected list is shared through its
 * getter and setter.
 */
package com.briritor.x9.firmware;

import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.utils.NumberUtils;
import com.briritor.network.entity.UpfirewareDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FirmwareUtils {

    public static List<UpfirewareDto> firmwareList = null;

    public FirmwareUtils() {

    }

    /**
     * Builds a short code from the two characters before the last "sp" (case-insensitive), the two
     * after it, and the character just before the last "-Release". For "v12sp34a7-Release" that is
     * "12" + "34" + "7" = "12347". Null or empty input gives "-1". If either marker is missing or
     * too near an end, the exception is swallowed and the input comes back unchanged.
     */
    public static String parseVersionString(String version) {
        String result = version;
        try {
            if (version != null && !version.isEmpty()) {
                int index = version.toLowerCase().lastIndexOf("sp");
                int index2 = version.lastIndexOf("-Release");
                System.out.println("index2:" + index2);
                String changeVersion = version.substring(index - 2, index) + version.substring(index + 2, index + 4);
                changeVersion = changeVersion + version.charAt(index2 - 1);
                result = changeVersion;
            } else {
                result = "-1";
            }
        } catch (Exception e) {

        }

        return result;

    }

    /**
     * Uses the same digit extraction without the "-Release" character and parses it as an int, so
     * "v12sp34" gives 1234. Null, empty, a missing "sp" or non-digit characters all end with -1.
     */
    public static int parseVersionCode(String version) {
        int result = -1;
        try {
            if (version != null && version != "") {
                int index = version.toLowerCase().lastIndexOf("sp");
                String changeVersion = version.substring(index - 2, index) + version.substring(index + 2, index + 4);
                result = Integer.valueOf(changeVersion);
            }
        } catch (Exception e) {

        }

        return result;

    }


    /**
     * 获取要升级的固件列表
     * @return
     */
    public static List<UpfirewareDto> getUpgradableFirmware() {
        // Only type 13 model 0 and type 0 model 4 entries are checked, against a local entity of
        // the same type and model, and each downloaded entry is added at most once. Signs "0" and
        // "2" need a lower local logic version, and sign "1" only needs a different one. An end
        // version of 0 skips the range test; otherwise the local version must lie within
        // start..end. For example, local 5 with start 3, end 6, remote 7 and sign "0" qualifies.
        List<UpfirewareDto> downFinished = HostConstants.getDownZoneFinishedFw();
        List<UpfirewareDto> upgrades = new ArrayList<UpfirewareDto>();
        List<LocalFwEntity> localFws = HostConstants.getLocalFwEntitys();
        if (downFinished.size() > 0) {
            for (UpfirewareDto upf : downFinished) {
                if (localFws.size() > 0) {
                    if ((upf.getType() == 13 && upf.getModel() == 0) || (upf.getType() == 0 && upf.getModel() == 4)) {
                        for (LocalFwEntity local : localFws) {
                            if ((local.getType() == 13 && local.getModel() == 0) || (local.getType() == 0 && local.getModel() == 4)) {
                                if (local.getType() == upf.getType() && local.getModel() == upf.getModel()) {
                                    boolean forceUpgrade = ((local.getLogicVersion() < upf.getLogicVersion()) && "0".equals(upf.getForceSign()));
                                    boolean oneForceUpgrade = (local.getLogicVersion() < upf.getLogicVersion()) && "2".equals(upf.getForceSign());
                                    boolean updateFirmware =(local.getLogicVersion() != upf.getLogicVersion()) && "1".equals(upf.getForceSign());
                                    boolean isInZone=upf.getEndVersion()==0 || (!(local.getLogicVersion()>upf.getEndVersion() || local.getLogicVersion()<upf.getStartVersion()));
                                    if ((forceUpgrade||oneForceUpgrade||updateFirmware) && isInZone) {
                                        upgrades.add(upf);
                                        break;
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }
                    }

                }
            }
        }

        // Collections.sort is stable, so entries of equal type keep the order they had in the
        // downloaded list.
        Collections.sort(upgrades, new VersionComparator());
        return upgrades;
    }

    /**
     * Raw Comparator: every element sorted with it must be an UpfirewareDto, or the casts throw
     * ClassCastException.
     */
    public static class VersionComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            UpfirewareDto l=(UpfirewareDto)lhs;
            UpfirewareDto r=(UpfirewareDto)rhs;
            // Sorts by type in descending order, so type 13 comes before type 0. Equal types
            // return 0.
            return l.getType() < r.getType() ? 1 : (l.getType() > r.getType() ? -1 : 0);
        }
    }

    /**
     * Reads the other downloaded list, getDownFinishedFw, and returns the logic version of the
     * first type 13, model 0 entry narrowed to int, or 0 when there is none.
     */
    public static int getDownloadedLogicVersion(){
        List<UpfirewareDto> firmwares=HostConstants.getDownFinishedFw();
        int logicVersion=0;
        for(UpfirewareDto firmware:firmwares){
            if (firmware.getType() == 13 && firmware.getModel() == 0) {
                logicVersion=(int) firmware.getLogicVersion();
                break;
            }
        }
        return logicVersion;
    }

    /** Whether a downloaded firmware can update the drone, so the update prompt should run. */
    public static boolean needUpdateCheck(){
        return getUpgradableCount() > 0;
    }

    public static int getUpgradableCount(){
        return getUpgradableFirmware().size();
    }

    /**
     * Static and shared by all callers; the setter stores the caller's own list object in place of
     * this one.
     */
    static List< UpfirewareDto> selectedFirmwareList=new ArrayList<>();

    public static List<UpfirewareDto> getSelectedFirmwareList() {
        return selectedFirmwareList;
    }

    public static void setSelectedFirmwareList(List<UpfirewareDto> selectedFirmwareList) {
        FirmwareUtils.selectedFirmwareList = selectedFirmwareList;
    }

    public static String getTotalSizeText(){
        // Bytes are divided by 1024 twice before rounding to two places, so 3145728 bytes passes
        // 3.0 to NumberUtils.round.
        return  NumberUtils.round(getTotalSize()*1.0/1024/1024,2)+"M";
    }

    public static long getTotalSize(){
        List<UpfirewareDto> firmwares=getUpgradableFirmware();
        long totalSize=0;
        if(firmwares.size()>0){
            for(UpfirewareDto upf:firmwares){
                     totalSize+=upf.getFileSize();
            }
        }
        return totalSize;
    }

    /**
     * 是否有一键升级
     * @return
     */
    public static boolean hasForceUpgrade(){
        // True only when some upgradable entry has force sign "2", compared ignoring case; an
        // empty list gives false.
        List<UpfirewareDto> firmwares=getUpgradableFirmware();
        if(firmwares.size()>0){
            for(UpfirewareDto firm:firmwares){
                if("2".equalsIgnoreCase(firm.getForceSign())){
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }

    }
}
