/*
 * Checks PreferenceStore in three ways. A value put in a named store reads back under that name,
 * whether through getInstance or getByName, and is not seen in another named store or in the
 * default store. A list of FirmwareItem saved with saveObject comes back with its fields through
 * getObject. A flag set on the default store under beginnerGuideKey reads true under two other
 * keys, one of them through StoreManager.
 */
package com.briritor.kernel.store.preference;

import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.upgrade.impl.DefaultFirmwareItem;
import com.briritor.kernel.upgrade.model.FirmwareItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void namedStoreKeepsItsOwnValues() {
        // A short 40 is stored and then read as an int. Store "other" gives the default 2, and the
        // default store's getInt gives 0.
        PreferenceStore.getInstance("x9_share").put("height", (short) 40);
        assertEquals(40, PreferenceStore.getByName("x9_share").getIntOrDefault("height", 2));
        assertEquals(2, PreferenceStore.getInstance("other").getIntOrDefault("height", 2));
        assertEquals(0, PreferenceStore.getInstance().getInt("height"));
    }

    @Test
    public void savedObjectListComesBack() {
        FirmwareItem item = new DefaultFirmwareItem();
        item.setType((byte) 8);
        item.setSysName("gimbal.bin");
        item.setIndex(1);
        PreferenceStore.getInstance().saveObject("online_upgrade_fimware_version", Arrays.asList(item));
        // getObject is given the element class but returns an untyped value, so the list and its
        // item are cast.
        List<?> list = (List<?>) PreferenceStore.getInstance().getObject("online_upgrade_fimware_version", FirmwareItem.class);
        FirmwareItem back = (FirmwareItem) list.get(0);
        assertEquals(1, list.size());
        assertEquals(8, back.getType());
        assertEquals("gimbal.bin", back.getSysName());
        assertEquals(1, back.getIndex());
    }

    @Test
    public void guideFlagSetUnderOneNameIsReadUnderTheOthers() {
        PreferenceStore.getDefault().put(KernelConstants.beginnerGuideKey, true);
        assertTrue(PreferenceStore.getInstance().getBoolean(KernelConstants.BEGINNER_GUIDE_FROM_MAIN));
        assertTrue(StoreManager.getInstance().getBoolean(KernelConstants.KEY_BACK_TO_MAIN));
    }
}
