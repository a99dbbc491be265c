/*
 * Shows a selectable list of video resolution names and posts the chosen name over EventBus under
 * video_resolution_key. The list has two entries, or three when the stored
 * resolutionZeroEnabledKey value is "true". The initial highlight comes from the stored
 * video_resolution_key name, so the row indexes shift by one depending on that flag.
 */
package com.briritor.gh2.ui.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.adapter.ResolutionListAdapter;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.store.preference.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频分辨率
 */
public class VideoResolutionSettingActivity extends HostActivity {

    ImageButton backButton;
    ListView listView;
    TextView titleText;
    private List<String> resolutionNames = new ArrayList<>();
    private ResolutionListAdapter resolutionAdapter;

    @Override
    public void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_resolution_setting;
    }

    /**
     * Only looks up the three views. initView must call it before it uses titleText or listView.
     */
    private void onPlayRequest() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        titleText = (TextView) findViewById(R.id.tv_setting_title);
        listView = (ListView) findViewById(R.id.lv_checke);
    }

    /**
     * 初始化View
     */
    @Override
    public void initView() {
        onPlayRequest();
        titleText.setText(getResources().getString(R.string.video_resolution));

        // A missing value gives the empty default, so the zero option appears only for the exact
        // string true.
        if (PreferenceStore.getInstance().getString(KernelConstants.resolutionZeroEnabledKey, "").equals("true")) {
            resolutionNames.add(getResources().getString(R.string.video_resolution_zero));
        }
        resolutionNames.add(getResources().getString(R.string.video_resolution_one));
        resolutionNames.add(getResources().getString(R.string.video_resolution_two));
        resolutionAdapter = new ResolutionListAdapter(this, resolutionNames);
        listView.setAdapter(resolutionAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is set locally and the name is posted; nothing else is stored
                // here.
                resolutionAdapter.setSelected(position);
                resolutionAdapter.notifyDataSetInvalidated();
                EventBus.getDefault().post(new KeyValuePair<>("video_resolution_key", parent.getItemAtPosition(position).toString()));

            }
        });

        //根据分辨率名称取缓存标志位决定如何初始化
        if (resolutionNames.size() > 2) {
            // Three rows (zero, one, two): a stored two selects row 2, a stored one selects row 1,
            // and anything else, including no stored value, selects row 0.
            if (getResources().getString(R.string.video_resolution_two).equals(PreferenceStore.getInstance().getString("video_resolution_key"))) {
                resolutionAdapter.setSelected(2);
                resolutionAdapter.notifyDataSetInvalidated();
            } else if (getResources().getString(R.string.video_resolution_one).equals(PreferenceStore.getInstance().getString("video_resolution_key"))) {
                resolutionAdapter.setSelected(1);
                resolutionAdapter.notifyDataSetInvalidated();
            } else {
                resolutionAdapter.setSelected(0);
                resolutionAdapter.notifyDataSetInvalidated();
            }
        } else {
            // Two rows (one, two): a stored two selects row 1, and anything else selects row 0,
            // which is the one row.
            if (getResources().getString(R.string.video_resolution_two).equals(PreferenceStore.getInstance().getString("video_resolution_key"))) {
                resolutionAdapter.setSelected(1);
                resolutionAdapter.notifyDataSetInvalidated();
            } else {
                resolutionAdapter.setSelected(0);
                resolutionAdapter.notifyDataSetInvalidated();
            }
        }
    }
}
