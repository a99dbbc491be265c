/*
 * Lets the user pick one entry from a five-row list and one from a two-row list, each shown
 * through a VideoResolutionAdapter, and sends the choice to the device. A tap only sends a set
 * command. The highlighted row moves when the device's reply (command set 9, id 50, sub-command 15
 * or 16) reaches onDataResult, which also stores the value in PreferenceStore so the next opening
 * starts from it. Queries go out from initListener and again whenever a session starts, and the
 * listener registered in initView is removed in onDestroy.
 */
package com.briritor.gh2.ui.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.adapter.VideoResolutionAdapter;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.presenter.control.CameraPresenter;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.gh2.sdkkernel.message.ScenarioMessage;
import com.briritor.gh2.util.ListViewUtil;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class MkeyCustomActivity extends HostActivity implements View.OnClickListener, VideoResolutionAdapter.OptionListener, ResultListener {

    ImageButton backButton;
    TextView titleText;
    ListView customListView;
    ListView dblclickListView;
    TextView mkeyThreeText;
    TextView mkeyOneText;
    private VideoResolutionAdapter customAdapter;
    private VideoResolutionAdapter dblclickAdapter;
    /**
     * Row labels in display order. The row index is sent unchanged for this list, so the order
     * must match the device's numbering.
     */
    private List<String> customItems=new ArrayList<>();
    /**
     * Two rows whose indexes are translated before sending: row 0 means device value 2, and row 1
     * means 1.
     */
    private List<String> dblclickItems=new ArrayList<>();

    @Override
    public void initListener() {
        queryMkeyValues();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mkey_custom;
    }

    @Override
    public void initView() {
        // Registered before the views are built. Replies handled in onDataResult use both
        // adapters, which exist once this method ends.
        MessageDispatcher.getInstance().addListener(this);
        initViews();
        FontUtils.applyFont(getAssets(),titleText);
        backButton.setOnClickListener(this);
        titleText.setText(getResources().getString(R.string.gh2_mkey_custom));
        mkeyThreeText.setText(getResources().getString(R.string.gh2_dblclick_custom));
        mkeyOneText.setText(getResources().getString(R.string.gh2_click_custom));
        customItems.add(getResources().getString(R.string.gh2_mkey_one));
        customItems.add(getResources().getString(R.string.gh2_mkey_two));
        customItems.add(getResources().getString(R.string.gh2_mkey_three));
        customItems.add(getResources().getString(R.string.gh2_mkey_four));
        customItems.add(getResources().getString(R.string.gh2_mkey_five));

        dblclickItems.add(getResources().getString(R.string.gh2_mkey_dblclick_three));
        dblclickItems.add(getResources().getString(R.string.gh2_mkey_dblclick_two));
        dblclickAdapter=new VideoResolutionAdapter(this,dblclickItems,this);
        dblclickListView.setAdapter(dblclickAdapter);
        ListViewUtil.setListViewHeightByChildren(dblclickListView);
        dblclickListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Does not change the highlight; it moves only when the device confirms in
                // handleDblclickState.
                sendDblclickMkey(i);

            }
        });
        // The starting selection comes from the values the device last reported. If none is
        // stored, nothing is selected until the device replies.
        int storedDblclick = PreferenceStore.getInstance().getInt(AppConfig.mkeyDblClickStateKey, -1);
        // Value 1 selects row 1, while 2 and 0 both select row 0, matching handleDblclickState.
        // Any other stored value leaves the list as it is.
        if (storedDblclick == 1) {
            dblclickAdapter.setSelectedIndex(1);
            dblclickAdapter.notifyDataSetInvalidated();
        } else if (storedDblclick == 2 || storedDblclick == 0){
            dblclickAdapter.setSelectedIndex(0);
            dblclickAdapter.notifyDataSetInvalidated();
        }
        customAdapter=new VideoResolutionAdapter(this,customItems,this);
        customListView.setAdapter(customAdapter);
        ListViewUtil.setListViewHeightByChildren(customListView);
        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
              // The highlight stays until the device confirms in handleCustomState.
              sendCustomMkey(i);

            }
        });

        int storedCustom = PreferenceStore.getInstance().getInt(AppConfig.mkeyStateKey, -1);
        // Only stored values 0 to 4 select a row, one for each entry in customItems; any other
        // value leaves the list unselected.
        if (storedCustom == 0) {
            customAdapter.setSelectedIndex(0);
            customAdapter.notifyDataSetInvalidated();
        } else if (storedCustom == 1){
            customAdapter.setSelectedIndex(1);
            customAdapter.notifyDataSetInvalidated();
        } else if (storedCustom == 2){
            customAdapter.setSelectedIndex(2);
            customAdapter.notifyDataSetInvalidated();
        } else if (storedCustom == 3){
            customAdapter.setSelectedIndex(3);
            customAdapter.notifyDataSetInvalidated();
        } else if (storedCustom == 4){
            customAdapter.setSelectedIndex(4);
            customAdapter.notifyDataSetInvalidated();
        }
    }
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        titleText = (TextView) findViewById(R.id.tv_setting_title);
        customListView= (ListView) findViewById(R.id.lv_checke);
        dblclickListView= (ListView) findViewById(R.id.lv_checke_two);
        mkeyThreeText = (TextView) findViewById(R.id.gh2_tv_mkey_three);
        mkeyOneText = (TextView) findViewById(R.id.gh2_tv_mkey_one);
    }


    @Override
    public void onSessionRemove(String text) {
        super.onSessionRemove(text);
        // Only the custom list loses its highlight when the session is removed; the two-row list
        // keeps its last row.
        customAdapter.setSelectedIndex(-1);
        customAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSessionStart(String text) {
        super.onSessionStart(text);
        // Asks the device again so both lists reflect the newly started session.
        queryMkeyValues();
        customAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
    if (view.getId() == R.id.ibtn_back) {
        finish();
    }
    }

    public void queryMkeyValues(){
        // Each list has its own query, and the replies are told apart by sub-command in
        // onDataResult.
        sendCommand(new CalibrationResetCommand().queryMkeyCustom());
        sendCommand(new CalibrationResetCommand().queryMkeyDblclick());
    }
    public void sendCustomMkey(int value){
        sendCommand(new CalibrationResetCommand().setMkeyCustom(value));
    }
    public void sendDblclickMkey(int value){
        // Row 0 is sent as 2 and row 1 as 1, so tapping the top row sends 2.
        int val=(value==0)?2:1;
        sendCommand(new CalibrationResetCommand().setMkeyDblclick(val));
    }
    public void handleCustomState(ScenarioMessage message){
        // dataY is stored and used directly as the row index, so a reply of 3 stores 3 and
        // highlights the fourth row.
        PreferenceStore.getInstance().putInt(AppConfig.mkeyStateKey, message.getDataY());
        customAdapter.setSelectedIndex(message.getDataY());
        customAdapter.notifyDataSetInvalidated();
        // Sets a static flag on CameraPresenter each time a custom reply arrives.
        CameraPresenter.waitingYuntai = true;
    }

    public void handleDblclickState(ScenarioMessage message){
        // dataX is stored as received. 2 and 0 both map to row 0 and 1 maps to row 1, consistent
        // with sendDblclickMkey sending 2 for row 0. Any other value keeps the current row but
        // still refreshes the list.
        PreferenceStore.getInstance().putInt(AppConfig.mkeyDblClickStateKey, message.getDataX());
        if (message.getDataX() == 2) {
            dblclickAdapter.setSelectedIndex(0);
        } else if (message.getDataX() == 1){
            dblclickAdapter.setSelectedIndex(1);
        } else if (message.getDataX() == 0){
            dblclickAdapter.setSelectedIndex(0);}
        dblclickAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onDataResult(int mCmdSet, int mCmdId, SdkMessage sdkMessage) {
        // Handles only command set 9, id 50. Sub-command 15 updates the five-row list, 16 updates
        // the two-row list, and other replies are ignored.
        if (mCmdSet == 9) {
            switch (mCmdId) {
                case 50:
                    ScenarioMessage message = (ScenarioMessage) sdkMessage;
                    switch (message.getCmdId()) {
                        case 15:
                            handleCustomState(message);
                            break;
                        case 16:
                            handleDblclickState(message);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDataResult(int flag, int flag1, BusEvent event) {

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in initView, so replies stop reaching this activity after it is
        // destroyed.
        MessageDispatcher.getInstance().removeListener(this);
    }
}
