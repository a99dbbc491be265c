/*
 * Sets a ListView's height to the summed measured heights of its adapter's rows plus dividers, so
 * every row fits without scrolling.
 */
package com.briritor.gh2.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {
    public static void setListViewHeightByChildren(ListView listView)
    {
        if (listView == null)
            return;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++)
        {
            View listItem = adapter.getView(i, null, listView);
            // Zero specs mean UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider between each pair of rows: three 100px rows with 2px dividers give 304.
        params.height = totalHeight + listView.getDividerHeight()
                * (listView.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
