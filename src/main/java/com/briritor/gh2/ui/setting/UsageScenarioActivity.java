/*
 * Lets the user pick a gimbal usage scenario and tune follow settings for each axis, by sending
 * commands built with CalibrationResetCommand and redrawing the screen from the device's
 * ScenarioMessage replies. Taps on the scenario list, taps on the two follow rows and released
 * seek bars each send a command. The list highlight and the switches change only when a reply
 * arrives through onDataResult, which routes it by command id to applyState, applyModeState or
 * applyLockState. Session callbacks, onResume and EventBus events either clear the selection and
 * hide the custom panel or send a fresh query. Listeners are added in initView and removed in
 * onDestroy.
 */
package com.briritor.gh2.ui.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.gh2.R;
import com.briritor.gh2.adapter.VideoResolutionAdapter;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.gh2.sdkkernel.message.ScenarioMessage;
import com.briritor.gh2.util.ListViewUtil;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.widget.SwitchButton;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 使用情景设置
 */
public class UsageScenarioActivity extends HostActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, VideoResolutionAdapter.OptionListener,
        SwitchButton.OnSwitchListener,ResultListener{
    ImageButton backButton;
    TextView titleText;
    private TextView courseFollowSpeedText;
    private TextView courseFollowDeadZoneText;
    TextView courseFollowText;
    ListView choiceList;
    LinearLayout customLayout;
    SwitchButton courseSwitch;
    SeekBar courseSeekBar;
    View courseLayout;
    View courseDeadLayout;
    View pitchLayout;
    View pitchDeadLayout;
    SeekBar courseDeadZoneSeekBar;
    TextView courseValueText;
    TextView courseDeadZoneValueText;
    SwitchButton pitchingSwitch;
    SeekBar pitchingSeekBar;
    SeekBar pitchingDeadZoneSeekBar;
    TextView pitchingValueText;
    TextView pitchingDeadZoneValueText;
    TextView pitchingFollowText;
    private TextView pitchingFollowSpeedText;
    private TextView pitchingFollowDeadZoneText;
    View pitchingFollowRow;
    View courseFollowRow;
    private VideoResolutionAdapter adapter;
    /**
     * Display names in list order. Rows 0, 1 and 2 map to device modes 3, 2 and 4 in the click
     * handler, and applyState maps them back.
     */
    private List<String> scenarioNames = new ArrayList<>();
    private final int firstMode = 1;
    private final int secondMode = 2;


    @Override
    public void initListener() {
        // Sends a query for the device's current scenario state, unless AppConfig.isConnecting is
        // true; the reply is handled in onDataResult.
        onPlayRequest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_usage_scenario_setting;
    }


    /**
     * 初始化View
     */
    @Override
    public void initView() {
        // Both registrations are undone in onDestroy. The EventBus registration is what lets
        // onMoonEvent receive events.
        MessageDispatcher.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        // Every view field is null until findViews runs, so it must come before any use below.
        findViews();
        // 应用自定义字体
        FontUtils.applyFont(getAssets(), titleText, courseFollowText,
                courseFollowSpeedText, courseValueText, pitchingFollowSpeedText,
                pitchingFollowText, pitchingValueText,
                courseFollowDeadZoneText, pitchingFollowDeadZoneText);
        backButton.setOnClickListener(this);
        titleText.setText(getResources().getString(R.string.usage_scenario));

        scenarioNames.add(getResources().getString(R.string.apparel_sports));
        scenarioNames.add(getResources().getString(R.string.hand_sports));
        scenarioNames.add(getResources().getString(R.string.user_defined));
        adapter = new VideoResolutionAdapter(this, scenarioNames, this);
        choiceList.setAdapter(adapter);
        //设置list高度自适应
        ListViewUtil.setListViewHeightByChildren(choiceList);
        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks do nothing while AppConfig.isConnecting is true. Row 0 sends mode 3, row
                // 2 sends mode 4, and row 1 falls through to position + 1, so it sends mode 2. The
                // chosen name is then posted as usage_scenario_key, but the highlighted row is not
                // changed here; it moves only when the device reply comes back.
                if (!AppConfig.isConnecting) {
                    if (position == 0) {
                        sendMode(3);
                    } else if (position == 2) {
                        sendMode(4);
                    } else {
                        sendMode(position + 1);
                    }
                    //通过EventBus通知情景模式变更
                    EventBus.getDefault().post(new KeyValuePair<>("usage_scenario_key", parent.getItemAtPosition(position).toString()));
                }
            }
        });

        // Seeds the highlight from the stored scenario name. apparel_sports and regular_sports
        // both select row 0, hand_sports selects row 1 and user_defined selects row 2. Any other
        // stored value sets no index here. A later applyState or applyModeState reply replaces
        // this choice.
        if (getResources().getString(R.string.apparel_sports).equals(PreferenceStore.getInstance().getString("usage_scenario_key"))) {
            adapter.setSelectedIndex(0);
            adapter.notifyDataSetInvalidated();

        } else if (getResources().getString(R.string.hand_sports).equals(PreferenceStore.getInstance().getString("usage_scenario_key"))) {
            adapter.setSelectedIndex(1);
            adapter.notifyDataSetInvalidated();
        } else if (getResources().getString(R.string.regular_sports).equals(PreferenceStore.getInstance().getString("usage_scenario_key"))) {
            adapter.setSelectedIndex(0);
            adapter.notifyDataSetInvalidated();
        } else if (getResources().getString(R.string.user_defined).equals(PreferenceStore.getInstance().getString("usage_scenario_key"))) {
            adapter.setSelectedIndex(2);
            adapter.notifyDataSetInvalidated();
        }

        courseSeekBar.setOnSeekBarChangeListener(this);
        pitchingSeekBar.setOnSeekBarChangeListener(this);
        courseSwitch.setOnSwitchListener(this);
        pitchingSwitch.setOnSwitchListener(this);
        // The switches ignore direct taps; the follow rows take the taps instead. Switch state is
        // set only from device replies, in applyState and applyLockState.
        courseSwitch.setClickable(false);
        pitchingSwitch.setClickable(false);
        courseFollowRow.setOnClickListener(this);
        pitchingFollowRow.setOnClickListener(this);
        courseDeadZoneSeekBar.setOnSeekBarChangeListener(this);
        pitchingDeadZoneSeekBar.setOnSeekBarChangeListener(this);

    }

    /**
     * 查找View
     */
    private void findViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        titleText = (TextView) findViewById(R.id.tv_setting_title);
        courseFollowText = (TextView) findViewById(R.id.tv_course_follow);
        pitchingFollowText = (TextView) findViewById(R.id.tv_pitching_follow);
        pitchingFollowSpeedText = (TextView) findViewById(R.id.tv_pitching_follow_speed);
        choiceList = (ListView) findViewById(R.id.lv_checke);
        customLayout = (LinearLayout) findViewById(R.id.ll_custom);
        courseSwitch = (SwitchButton) findViewById(R.id.sbtn_course);
        courseSeekBar = (SeekBar) findViewById(R.id.sbar_course);
        courseLayout = findViewById(R.id.course_layout);
        courseDeadLayout = findViewById(R.id.course_dead_layout);
        pitchLayout = findViewById(R.id.pitch_layout);
        pitchDeadLayout = findViewById(R.id.pitch_dead_layout);
        courseValueText = (TextView) findViewById(R.id.tv_seekbar_value);
        pitchingSwitch = (SwitchButton) findViewById(R.id.sbtn_pitching);
        pitchingSeekBar = (SeekBar) findViewById(R.id.sbar_pitching);
        pitchingValueText = (TextView) findViewById(R.id.tv_pitching_seekbar_value);
        pitchingFollowRow = findViewById(R.id.rl_pitching_follow);
        courseFollowRow = findViewById(R.id.rl_course_follow);
        courseDeadZoneSeekBar = (SeekBar) findViewById(R.id.sbar_course_dead_zone);
        pitchingDeadZoneSeekBar = (SeekBar) findViewById(R.id.sbar_pitching_dead_zone);
        courseDeadZoneValueText = (TextView) findViewById(R.id.tv_seekbar_dead_zone_value);
        pitchingDeadZoneValueText = (TextView) findViewById(R.id.tv_pitching_seekbar_dead_zone_value);
        courseFollowSpeedText = (TextView) findViewById(R.id.tv_course_follow_speed);
        courseFollowDeadZoneText = (TextView) findViewById(R.id.tv_course_follow_dead_zone);
        pitchingFollowSpeedText = (TextView) findViewById(R.id.tv_pitching_follow_speed);
        pitchingFollowDeadZoneText = (TextView) findViewById(R.id.tv_pitching_follow_dead_zone);
    }


    @Override
    public void onSessionRemove(String address) {
        super.onSessionRemove(address);
        // -1 matches no scenario, so updateCustomPanel hides the custom panel, and the selection
        // index is cleared to -1.
        updateCustomPanel(-1);
        adapter.setSelectedIndex(-1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSessionStart(String address) {
        super.onSessionStart(address);
        // A new session queries the device again, so the screen shows its current scenario.
        onPlayRequest();
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        // The checks are separate if statements, but a view has only one id, so at most one branch
        // runs.
        int resId = v.getId();
        if (resId == R.id.ibtn_back) {
            finish();

        }
        if (resId == R.id.rl_course_follow) {
            // Course row: the pitch flag repeats the current pitch switch state and the course
            // flag is the inverse of the course switch, so only course follow is toggled. Example:
            // with course on and pitch off, this sends course 0, pitch 0.
            byte courseFlag;
            byte pitchFlag;
            if (pitchingSwitch.getToggleOn())
                pitchFlag = (byte) 1;
            else pitchFlag = (byte) 0;

            if (courseSwitch.getToggleOn())
                courseFlag = (byte) 0;
            else courseFlag = (byte) 1;
            sendFollowMode(courseFlag, pitchFlag);
        }
        if (resId == R.id.rl_pitching_follow) {
            // Pitch row mirrors the course row: course keeps its state and pitch is inverted.
            // Example: with course on and pitch off, this sends course 1, pitch 1.
            byte courseFlag;
            byte pitchFlag;
            if (!pitchingSwitch.getToggleOn())
                pitchFlag = (byte) 1;
            else pitchFlag = (byte) 0;
            if (courseSwitch.getToggleOn())
                courseFlag = (byte) 1;
            else courseFlag = (byte) 0;

            sendFollowMode(courseFlag, pitchFlag);
        }

    }

    public void onPlayRequest() {
        // No query is sent while AppConfig.isConnecting is true. The callers that watch that state
        // clear the screen instead.
        if (!AppConfig.isConnecting)
            sendCommand(new CalibrationResetCommand().buildQuery());
    }

    /**
     * mode takes the device values used by the list click handler: 3, 2 or 4.
     */
    public void sendMode(int mode) {
        sendCommand(new CalibrationResetCommand().buildMode(mode));
    }

    /*
    设置模式后应用返回的状态
     */
    public void applyState(ScenarioMessage msg) {
        // Handles the full state reply (command id 0). Mode 3 maps to row 0, 2 to row 1 and 4 to
        // row 2; any other value falls back to row 1.
        int radio;
        byte mode = msg.getScenarios();
        if (mode == 3) {
            radio = 0;
        } else if (mode == 2) {
            radio = 1;
        } else if (mode == 4) {
            radio = 2;
        } else {
            radio = 1;
        }
        adapter.setSelectedIndex(radio);
        adapter.notifyDataSetInvalidated();

        // Bit 0 is course (yaw) follow and bit 1 is pitch follow; 1 means on.
        courseSwitch.setSwitchState(msg.getFollowerBit0() == 1);
        pitchingSwitch.setSwitchState(msg.getFollowerBit1() == 1);
        // The gain bars hold the value minus 10, and onProgressChanged and onStopTrackingTouch add
        // the 10 back. Example: courseX2 25 gives progress 15 and label 25.
        courseSeekBar.setProgress(msg.getCourseX2() - 10);
        pitchingSeekBar.setProgress(msg.getCabrageY2() - 10);
        courseValueText.setText(msg.getCourseX2() + "");
        pitchingValueText.setText(msg.getCabrageY2() + "");
        // Dead zones are held without an offset. Their labels are not written here. A SeekBar
        // calls onProgressChanged for programmatic changes as well, so the labels update when the
        // value actually changes.
        courseDeadZoneSeekBar.setProgress(msg.getCourseX1());
        pitchingDeadZoneSeekBar.setProgress(msg.getCabrageY1());
        courseDeadZoneValueText = (TextView) findViewById(R.id.tv_seekbar_dead_zone_value);
        pitchingDeadZoneValueText = (TextView) findViewById(R.id.tv_pitching_seekbar_dead_zone_value);
        // The switches must be set before this call, because updateSeekBarStates reads them to
        // enable or dim each axis.
        updateSeekBarStates();
        updateCustomPanel(msg.getScenarios());
    }

    //根据查询回报更新选中的情景模式
    public void applyModeState(ScenarioMessage msg) {
        // Handles the mode-only reply (command id 1). It uses the same mode-to-row mapping as
        // applyState and leaves the follow switches and bars as they are.
        int radio;
        byte mode = msg.getScenarios();
        if (mode == 3) {
            radio = 0;
        } else if (mode == 2) {
            radio = 1;
        } else if (mode == 4) {
            radio = 2;
        } else {
            radio = 1;
        }
        adapter.setSelectedIndex(radio);
        adapter.notifyDataSetInvalidated();
        updateCustomPanel(msg.getScenarios());

    }

    public void updateCustomPanel(int mode) {
        // Only mode 4, the user_defined row, shows the custom panel. Every other value hides it,
        // including the -1 used on disconnect.
        switch (mode) {
            case 4:
                setCustomVisibility(1);
                break;
            default:
                setCustomVisibility(2);
                break;
        }
    }


    /**
     * 根据锁定回报更新跟随开关
     *
     * @param msg 情景模式回报
     */
    public void applyLockState(ScenarioMessage msg) {
        // Handles the follow lock reply (command id 2). A toast appears when the device reports an
        // axis off while its switch still shows on. This check must run before the switches are
        // overwritten, because it reads their old state.
        if (msg.getFollowerBit0() != 1 && (courseSwitch.getToggleOn())) {
            ToastUtil.showToast(this, getString(R.string.heading_locked), Toast.LENGTH_SHORT);
        }
        if (msg.getFollowerBit1() != 1 && (pitchingSwitch.getToggleOn())) {
            ToastUtil.showToast(this, getString(R.string.pitching_locked), Toast.LENGTH_SHORT);
        }
        courseSwitch.setSwitchState(msg.getFollowerBit0() == 1);
        pitchingSwitch.setSwitchState(msg.getFollowerBit1() == 1);
        updateSeekBarStates();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Gain labels show progress + 10, so progress 0 reads 10; dead-zone labels show the raw
        // progress. This runs on every move, while commands go out only on release.
        int resId = seekBar.getId();
        if (resId == R.id.sbar_course) {
            courseValueText.setText(10 + progress + "");
        } else if (resId == R.id.sbar_pitching) {
            pitchingValueText.setText(10 + progress + "");
        } else if (resId == R.id.sbar_course_dead_zone) {
            courseDeadZoneValueText.setText(progress + "");
        } else if (resId == R.id.sbar_pitching_dead_zone) {
            pitchingDeadZoneValueText.setText(progress + "");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int resId = seekBar.getId();
        // Sends a command only on release. Parameter indexes are 4 for course gain, 6 for pitch
        // gain, 3 for course dead zone and 5 for pitch dead zone. The gains add 10 back to undo
        // the offset applied in applyState.
        if (resId == R.id.sbar_course) {
            sendParam(4, seekBar.getProgress() + 10);
        } else if (resId == R.id.sbar_pitching) {
            sendParam(6, seekBar.getProgress() + 10);
        }
        if (resId == R.id.sbar_course_dead_zone) {
            sendParam(3, seekBar.getProgress());
        } else if (resId == R.id.sbar_pitching_dead_zone) {
            sendParam(5, seekBar.getProgress());
        }

    }

    public void sendParam(int valueIndex, int value) {
        sendCommand(new CalibrationResetCommand().buildParam(valueIndex, value));

    }

    public void sendFollowMode(byte courseFollowBit, byte pitchingFollowBit) {
        sendCommand(new CalibrationResetCommand().buildFollowMode(courseFollowBit, pitchingFollowBit));

    }

    /**
     * 更新自定义层状态
     *
     * @param visibility 1 显示，2 隐藏
     */
    public void setCustomVisibility(int visibility) {
        // Values other than 1 and 2 leave the visibility unchanged.
        switch (visibility) {
            case 1:
                customLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                customLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDataResult(int sessionType, int action, SdkMessage data) {
        // Only session type 9 with action 50 is handled. data is then cast to ScenarioMessage, and
        // the cast throws if it is another type. The command id picks the handler: 0 for full
        // state, 1 for mode only, 2 for follow lock; other ids are ignored.
        if (sessionType == 9) {
            switch (action) {
                case 50:
                    ScenarioMessage msg = (ScenarioMessage) data;
                    String description = "情景模式：" + msg.getScenarios() + ":" + msg.getScenarios()
                            + "\n跟随设定：" + msg.getFollower() + ":" + msg.getFollowerBit0() + "-" +
                            msg.getFollowerBit1() + "-" + msg.getFollowerBit2()
                            + "\n航向跟随死区" + msg.getCourseX1() + "\n航向跟随增益 " + msg.getCourseX2() +
                            "\n俯仰跟随死区" + msg.getCabrageY1() + "\n俯仰跟随增益" + msg.getCabrageY2() +
                            "\n摇杆垂直方向速度" + msg.getVRockerVertical() + "\n摇杆水平方向速度" + msg.getVRockerHorizontal()
                            + "\n摇杆动作设定：" + msg.getRockerSetting() + ":" + msg.getRockerSettingBit0() + "-" +
                            msg.getRockerSettingBit1() + "-" + msg.getRockerSettingBit2();
                    switch (msg.getCmdId()) {
                        case 0:
                            applyState(msg);
                            break;
                        case 1:
                            applyModeState(msg);
                            break;
                        case 2:
                            applyLockState(msg);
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

    /**
     * Bus-event results are ignored; only SdkMessage results update this screen.
     */
    @Override
    public void onDataResult(int sessionType, int action, BusEvent event) {

    }

    public void updateSeekBarStates() {
        // Each axis's gain and dead-zone bars are enabled only while its follow switch is on. When
        // it is off, the bars and their labels are disabled and dimmed to 0.3 alpha.
        if (courseSwitch.getToggleOn()) {
            courseSeekBar.setEnabled(true);
            courseDeadZoneSeekBar.setEnabled(true);
            courseSeekBar.setAlpha(1f);
            courseDeadZoneSeekBar.setAlpha(1f);
            courseFollowSpeedText.setAlpha(1f);

            courseFollowDeadZoneText.setAlpha(1f);

            courseDeadZoneValueText.setAlpha(1f);

            courseValueText.setAlpha(1f);

        } else {
            courseSeekBar.setEnabled(false);
            courseDeadZoneSeekBar.setEnabled(false);
            courseSeekBar.setAlpha(0.3f);
            courseDeadZoneSeekBar.setAlpha(0.3f);
            courseFollowSpeedText.setAlpha(0.3f);

            courseFollowDeadZoneText.setAlpha(0.3f);
            courseValueText.setAlpha(0.3f);
            courseDeadZoneValueText.setAlpha(0.3f);

        }

        if (pitchingSwitch.getToggleOn()) {
            pitchingSeekBar.setEnabled(true);
            pitchingDeadZoneSeekBar.setEnabled(true);
            pitchingSeekBar.setAlpha(1f);
            pitchingDeadZoneSeekBar.setAlpha(1f);
            pitchingFollowSpeedText.setAlpha(1f);

            pitchingFollowDeadZoneText.setAlpha(1f);
            pitchingValueText.setAlpha(1f);
            pitchingDeadZoneValueText.setAlpha(1f);
        } else {
            pitchingSeekBar.setEnabled(false);
            pitchingDeadZoneSeekBar.setEnabled(false);
            pitchingSeekBar.setAlpha(0.3f);
            pitchingDeadZoneSeekBar.setAlpha(0.3f);
            pitchingFollowSpeedText.setAlpha(0.3f);

            pitchingFollowDeadZoneText.setAlpha(0.3f);
            pitchingValueText.setAlpha(0.3f);
            pitchingDeadZoneValueText.setAlpha(0.3f);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // While AppConfig.isConnecting is true, the selection and custom panel are cleared and the
        // list is dimmed to 0.6 alpha. Otherwise the list gets full alpha and a fresh query is
        // sent. onMoonEvent applies the same rule.
        if (AppConfig.isConnecting) {
            updateCustomPanel(-1);
            adapter.setSelectedIndex(-1);
            adapter.notifyDataSetChanged();
            choiceList.setAlpha(0.6f);
        } else {
            choiceList.setAlpha(1f);
            onPlayRequest();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(KeyValuePair keyValuePair) {
        // Runs on the main thread because it touches views. The yuntai state key applies the
        // onResume rule; the BLE connect key queries again and redraws the list.
        if (keyValuePair.getKey().equals("event_bus_yuntai_state")) {
            if (AppConfig.isConnecting) {
                updateCustomPanel(-1);
                adapter.setSelectedIndex(-1);
                adapter.notifyDataSetChanged();
                choiceList.setAlpha(0.6f);
            } else {
                choiceList.setAlpha(1f);
                onPlayRequest();
            }
        } else if (keyValuePair.getKey().equals(AppConfig.bleConnectStateKey)) {
            onPlayRequest();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        // After this call, neither device replies nor bus events reach this activity.
        super.onDestroy();
        MessageDispatcher.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSwitchChanged(View view, boolean open) {
        // Only shows a toast naming the switch and its new state; nothing is sent to the device.
        int resId = view.getId();
        if (resId == R.id.sbtn_course) {
            if (open) {
                ToastUtil.showToast(this, "sbtn_course open", Toast.LENGTH_LONG);
            } else {
                ToastUtil.showToast(this, "sbtn_course close", Toast.LENGTH_LONG);
            }
        } else if (resId == R.id.sbtn_pitching) {
            if (open) {
                ToastUtil.showToast(this, "sbtn_pitching open", Toast.LENGTH_LONG);

            } else {
                ToastUtil.showToast(this, "sbtn_pitching close", Toast.LENGTH_LONG);

            }
        }
    }
}
