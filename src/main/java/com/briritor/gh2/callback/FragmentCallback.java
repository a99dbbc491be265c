/*
 * Callback reporting a switch to another support fragment, or that it was dismissed.
 */
package com.briritor.gh2.callback;

import android.support.v4.app.Fragment;

public interface FragmentCallback {
    void onFragmentChanged(Fragment fragment);
    void onDismiss();
}
