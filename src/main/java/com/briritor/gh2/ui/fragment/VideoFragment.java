package com.briritor.gh2.ui.fragment;

/**
 * The album's video tab.
 */
public class VideoFragment extends MediaTabFragment {
    @Override
    boolean isPhoto() {
        return false;
    }
}
