/*
 * Orders Bluetooth devices by address ignoring case and puts nulls after non-null devices; the
 * scanner sorts its reported list with it.
 */
package com.briritor.gh2.sdkkernel.connect;

import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

public class DeviceComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareDevices((BluetoothDevice)lhs, (BluetoothDevice)rhs);
    }

    public int compareDevices(BluetoothDevice lhs, BluetoothDevice rhs) {
        if (lhs != null && rhs == null) {
            return -1;
        } else if (lhs == null && rhs != null) {
            return 1;
        } else {
            // Two nulls compare equal, as do addresses that differ only in letter case.
            return lhs == null ? 0 : lhs.getAddress().compareToIgnoreCase(rhs.getAddress());
        }
    }
}
