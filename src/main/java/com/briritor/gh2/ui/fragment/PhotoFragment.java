package com.briritor.gh2.ui.fragment;

/**
 * The album's photo tab.
 */
public class PhotoFragment extends MediaTabFragment {
    @Override
    boolean isPhoto() {
        return true;
    }
}
