package com.google.blockly.android;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Blockly fork's activity helper: the workspace's blocks as a plain list, one row
 * per block, the play state, and the highlight of the block that runs (other rows dimmed).
 */
public class BlocklyActivityHelper {
    private final LinearLayout mList;
    private final Map<String, TextView> mRows = new HashMap<>();
    private boolean mPlaying;
    private boolean mDimmed;

    BlocklyActivityHelper(LinearLayout list) {
        mList = list;
    }

    void clearRows() {
        mList.removeAllViews();
        mRows.clear();
    }

    void addRow(String id, String label, int depth) {
        TextView row = new TextView(mList.getContext());
        row.setText(label);
        row.setPadding(24 + 32 * depth, 12, 24, 12);
        mRows.put(id, row);
        mList.addView(row);
    }

    public void setHightLightId(String id, boolean on) {
        TextView row = mRows.get(id);
        if (row == null) return;
        row.setBackgroundColor(on ? Color.YELLOW : Color.TRANSPARENT);
        row.setAlpha(on || !mDimmed ? 1f : 0.4f);
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
    }

    boolean isPlaying() {
        return mPlaying;
    }

    /** Dims every row while a program runs; the highlighted block shows at full strength. */
    public void setAllAlphic(boolean dimmed) {
        mDimmed = dimmed;
        for (View row : mRows.values()) {
            row.setAlpha(dimmed ? 0.4f : 1f);
            if (!dimmed) row.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
