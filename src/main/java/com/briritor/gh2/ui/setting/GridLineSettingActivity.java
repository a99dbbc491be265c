/*
 * Lets the user pick a grid line mode from AppConfig.meshModeNames while a 4 by 4 preview grid is
 * drawn. initView binds the views, marks the entry stored in PreferenceStore under grid_line_key,
 * and on each tap marks the new row and posts a KeyValuePair with that key and the row index on
 * the default EventBus. The screen never writes the preference itself. initListener only wires the
 * back button and needs findViews to have run first.
 */
package com.briritor.gh2.ui.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.adapter.ResolutionListAdapter;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.gh2.widget.GridRelativeLayout;
import com.briritor.kernel.store.preference.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

public class GridLineSettingActivity  extends HostActivity {


    ImageButton backButton;
    TextView titleText;
    ListView gridListView;
    GridRelativeLayout gridLayout;

    private ResolutionListAdapter adapter;
    private void findViews(){
    backButton = (ImageButton) findViewById(R.id.ibtn_back);
    titleText = (TextView) findViewById(R.id.tv_setting_title);
    gridListView = (ListView) findViewById(R.id.lv_checke_grid);
    gridLayout = (GridRelativeLayout) findViewById(R.id.grl_grid);
    }


    @Override
    public void initView() {
        findViews();
        // Draws the preview as 4 by 4 using the layout's current width and height.
        gridLayout.setGrid(4,4, gridLayout.getWidth(), gridLayout.getHeight(), true);
        titleText.setText(getResources().getString(R.string.grid_line));
        adapter=new ResolutionListAdapter(this, AppConfig.meshModeNames);
        gridListView.setAdapter(adapter);
        gridListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index is both the selection and the posted value, so tapping the third
                // row posts 2.
                adapter.setSelected(i);
                adapter.notifyDataSetInvalidated();
                EventBus.getDefault().post(new KeyValuePair<>("grid_line_key",i));

            }
        });
        // Restores the last selection under the same key that the tap event carries.
        adapter.setSelected(PreferenceStore.getInstance().getInt("grid_line_key"));
        adapter.notifyDataSetInvalidated();

    }

    @Override
    public void initListener() {
        // backButton is assigned in findViews, which initView calls, so this listener can only be
        // set after initView.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grid_line_setting;
    }
}
