/*
 * Screen for setting up a delayed recording: the user picks a recording length and a shooting
 * interval from radio groups built in code, and the view shows the resulting video length as
 * HH:MM:SS. Each choice passes through onGroupChecked, which updates recordTotal (in seconds),
 * interval and totalTime. Once bindPresenter has run, each choice is also pushed to the
 * BurstPresenter. The presenter reports an allowed length range back through onRangeChanged, which
 * posts to a handler that disables out-of-range lengths and moves the selection into range. The
 * confirm button hands length, interval, direction, zoom progress and a rotation to the presenter
 * to start recording.
 */
package com.briritor.gh2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.presenter.control.BurstPresenter;
import com.briritor.gh2.ui.main.MainMenuActivity;
import com.briritor.widget.SwitchButton;
import com.briritor.kernel.utils.FontUtils;

import java.math.BigDecimal;

/**
 * 延时摄影时间设置UI界面
 */
public class DelayVideoTimerView extends RelativeLayout implements View.OnClickListener,DelayRangeListener{

    /**
     * Buttons are added in initView with their value stored as a string tag; onGroupChecked and
     * the range handler read values back from those tags, never from the labels.
     */
    public RadioGroup recordLenGroup,intervalGroup;
    TextView timeText;
    private Button confirmButton;
    private ImageView reverseButton;
    private ImageView backButton;

    /**
     * The light switch state goes to the presenter as the timer flag on every toggle and again on
     * confirm; the alarm switch state goes as the alarm flag.
     */
    private SwitchButton lightSwitch,alarmSwitch;

    private SeekBar zoomSeekBar;

    private BurstPresenter presenter;
    private Context context;
    private RelativeLayout delayLayout;

    //录制的时长
    private int recordTotal = 0;

    //拍摄间隔
    private double interval = 0.0333;

    //延时录制的时长
    private long totalTime = 0;
    /**
     * Frames per second of the output video; totalTime divides the shot count, recordTotal /
     * interval, by this value.
     */
    private int fps = 30;
    View rootView ;
    MainMenuActivity activity;

    /**
     * Allowed length bounds from onRangeChanged, rounded to five decimals; they are compared
     * directly with the length tags, which are minute counts.
     */
    private double rangeMin;
    private double rangeMax;



    /**
     * 范围
     */
    private final int msgRange=0x10;

    /**
     * Sets the seek bar position, then its maximum; the zoom progress is read back from the bar
     * when binding, starting and confirming.
     */
    public void setZoomRange(int zoomRatio,int rangeMinProgress) {
        zoomSeekBar.setProgress(rangeMinProgress);
        zoomSeekBar.setMax(zoomRatio);
    }

    /**
     * Must run before the confirm or back button is clicked and before start(), since those use
     * presenter without a null check. Pushes the current direction, interval and zoom to the
     * presenter and registers this view for range updates.
     */
    public void bindPresenter(BurstPresenter presenter,MainMenuActivity activity) {
        this.activity = activity;
        this.presenter = presenter;
        presenter.setReversed(reverseButton.isSelected());
        presenter.setInterval(interval);
        presenter.setZoomProgress(zoomSeekBar.getProgress());
        presenter.setRangeListener(this);
    }

    /**
     * Called when this step opens: the presenter gets the length, interval, direction and zoom on
     * screen.
     */
    public void start() {
        presenter.setRecordTotal(recordTotal);
        presenter.setInterval(interval);
        presenter.setReversed(reverseButton.isSelected());
        presenter.setZoomProgress(zoomSeekBar.getProgress());
    }

    public DelayVideoTimerView(Context context) {
        super(context);
        initView(context);
    }

    public DelayVideoTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
         // The layout is inflated without a parent and then attached with addView, so the later
         // findViewById calls on this view reach its children.
         rootView = LinearLayout.inflate(context, R.layout.layout_delayed_time_settting, null);
        addView(rootView);
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        delayLayout = (RelativeLayout) rootView.findViewById(R.id.delay_time_layout);
        recordLenGroup = (RadioGroup) findViewById(R.id.rg_record_len);
        intervalGroup = (RadioGroup) findViewById(R.id.rg_shoot_interval);
        timeText = (TextView) findViewById(R.id.tv_shoot_time);
        confirmButton = (Button) findViewById(R.id.btn_shoot_confirm);
        confirmButton.setOnClickListener(this);

        reverseButton = (ImageView) findViewById(R.id.reverse_btn);
        reverseButton.setOnClickListener(this);

        zoomSeekBar = (SeekBar) findViewById(R.id.zoomSeekBar);

        recordLenGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                onGroupChecked(radioGroup);
            }
        });

        // Record lengths in minutes. Values divisible by 60 are labelled in hours, for example 120
        // becomes 2 with the hour suffix; the tag keeps the minute count, which onGroupChecked
        // multiplies by 60.
        int[] recordLenTest = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 30, 60, 120, 240, 360};
        for (int index = 0; index < recordLenTest.length; index++) {
            RadioButton itemRadio = (RadioButton) LayoutInflater.from(context).inflate(R.layout.dynamic_radiobutto, null);
            if(recordLenTest[index]%60==0){
                itemRadio.setText(recordLenTest[index]/60 + getResources().getString(R.string.hourly_basis_h));
            }
            else {
                itemRadio.setText(recordLenTest[index] + getResources().getString(R.string.hourly_basis_min));
            }
            itemRadio.setTag(String.valueOf(recordLenTest[index]));
            FontUtils.applyFont(context.getAssets(), itemRadio);
            // -1 is MATCH_PARENT for both width and height.
            recordLenGroup.addView(itemRadio, -1, -1);
            // Checking a button fires the group listener, so this one-minute default flows through
            // onGroupChecked; presenter is still null here, so only the fields and text change.
            if (index == 0) {
                itemRadio.setChecked(true);
            }
        }

        intervalGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                onGroupChecked(radioGroup);
            }
        });

        // Intervals in seconds. The first entry gets a special label and the tag "1/30", which
        // onGroupChecked maps back to 0.0333. Whole numbers drop the decimal, 60 is shown as 1
        // with the minute suffix, and 0.5 keeps its fraction.
        double[] intervalTest = new double[]{0.0333,0.5,1d, 2d, 3d, 4d, 5d, 10d, 15d, 20d, 25d, 30d, 35d, 40d,50d, 55d,60};

        for (int index = 0; index < intervalTest.length; index++) {
            RadioButton itemRadio = (RadioButton) LayoutInflater.from(context).inflate(R.layout.dynamic_radiobutto, null);
            if(0==index)
            {
                itemRadio.setText(getResources().getString(R.string.interval_min)+getResources().getString(R.string.hourly_basis_s));
                itemRadio.setTag("1/30");
            }else{
                if(intervalTest[index]%1==0)
                {
                    if(intervalTest[index]==60)
                    {
                        itemRadio.setText((int)(intervalTest[index]/60) + getResources().getString(R.string.hourly_basis_min));
                    }
                    else {
                        itemRadio.setText((int) (intervalTest[index]) + getResources().getString(R.string.hourly_basis_s));
                    }
                }else {
                    itemRadio.setText(intervalTest[index] + getResources().getString(R.string.hourly_basis_s));

                }
                itemRadio.setTag(String.valueOf(intervalTest[index]));
            }

            FontUtils.applyFont(context.getAssets(), itemRadio);
            intervalGroup.addView(itemRadio, -1, -1);
            // The default interval is the second entry, 0.5 s, replacing the 0.0333 the field
            // started with. After both defaults, totalTime is 60 / (0.5 × 30) = 4, so the text
            // reads 00:00:04.
            if (index == 1) {
                itemRadio.setChecked(true);
            }
        }
        backButton.setOnClickListener(this);
        updateTimeText();

        lightSwitch = (SwitchButton) rootView.findViewById(R.id.lightSwitch_btn);
        lightSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitchChanged(View caller, boolean isOn) {
                // presenter must be bound before this switch is toggled, as no null check is made
                // here, unlike the alarm switch.
                presenter.setTimerEnabled(isOn);
            }
        });

        alarmSwitch = (SwitchButton) rootView.findViewById(R.id.swh_alarm_btn);
        alarmSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitchChanged(View caller, boolean isOn) {
                if(presenter!=null){
                    presenter.setAlarmEnabled(isOn);
                }
            }
        });
    }

    /**
     * Formats totalTime seconds as HH:MM:SS; for example, 3725 gives 01:02:05. Hours are not
     * wrapped, so values of 100 hours or more just print more digits.
     */
    public void updateTimeText() {
        timeText.setText(String.format("%02d:%02d:%02d", (totalTime
                / 3600), (totalTime % 3600) / 60, (totalTime % 60)).toString());
    }

    /**
     * Recomputes totalTime whichever group changed: recordTotal / (interval × fps) turns the
     * number of shots into seconds of video. For example, 10 minutes (600 s) at a 2 s interval
     * gives 600 / (2 × 30) = 10, shown as 00:00:10.
     */
    private void onGroupChecked(RadioGroup group) {
        if(group==recordLenGroup){
            // The tag is in minutes; multiplying by 60 gives seconds.
            recordTotal = Integer.parseInt(((RadioButton) findViewById(group.getCheckedRadioButtonId())).getTag().toString()) * 60;
            totalTime = interval> 0? (long) (recordTotal /(interval*fps)):recordTotal/fps ;
            updateTimeText();
        }else if(group==intervalGroup){
            String tag=((RadioButton) findViewById(group.getCheckedRadioButtonId())).getTag().toString();

            // The first interval tag is the text "1/30", which parseDouble cannot read, so it is
            // mapped to 0.0333 by hand.
            if(tag.equals("1/30")){
                interval = 0.0333;

            }else{
                interval=Double.parseDouble(tag);
            }
            totalTime = interval> 0?(long) (recordTotal /(interval*fps)):recordTotal/fps ;

            updateTimeText();
        }else{
            totalTime = interval> 0? (long) (recordTotal /(interval*fps)):recordTotal/fps ;
            updateTimeText();
        }
        // Pushes both values even when only one changed; this is skipped while initView sets the
        // defaults before bindPresenter.
        if (presenter != null) {
            presenter.setRecordTotal(recordTotal);
            presenter.setInterval(interval);
        }

    }

    @Override
    public void onClick(View view) {
        // Sends the light switch state first so the timer flag is current, then starts with the
        // length in seconds, the interval, the direction, the zoom progress, and 90 in portrait or
        // 0 otherwise.
        if (view.getId() == R.id.btn_shoot_confirm) {

            presenter.setTimerEnabled(lightSwitch.getToggleOn());
            presenter.startDelayRecord(recordTotal, interval, reverseButton.isSelected(), zoomSeekBar.getProgress(), activity.isPortrait ? 90 : 0);
        } else if (view.getId() == R.id.reverse_btn) {
            // Toggles the selected state, which stands for the direction, and shares the new value
            // with the presenter if one is bound.
            if (reverseButton.isSelected()) {
                reverseButton.setSelected(false);
            } else {
                reverseButton.setSelected(true);
            }
            if (presenter != null) {
                presenter.setReversed(reverseButton.isSelected());
            }
        }else if(view.getId()==R.id.back_btn){
            // Sets AppConfig.isBound back to true; DelayVideoView's next button sets it to false
            // when leading into this step.
            presenter.notifyStopped();
            AppConfig.isBound=true;
        }
    }

    /**
     * Rotates the whole layout to -90 degrees when true and back to 0 otherwise; it leaves
     * reverseButton's direction state alone.
     */
    public void setReversed(boolean invoke) {
        if (invoke) {
            rootView.setRotation(-90);
        } else {
            rootView.setRotation(0);
        }
    }

    /**
     * Ends with length index 0 and interval index 1 (0.5 s) checked, the same defaults as
     * initView; the interval group passes through index 0 on the way. Changes that fire the group
     * listeners also push values to a bound presenter.
     */
    public void reset() {
        zoomSeekBar.setProgress(0);
        timeText.setText("");
        ((RadioButton) recordLenGroup.getChildAt(0)).setChecked(true);
        ((RadioButton) intervalGroup.getChildAt(0)).setChecked(true);
        reverseButton.setSelected(false);
        ((RadioButton) intervalGroup.getChildAt(1)).setChecked(true);
    }

    public void setAutoSwitch(boolean on){
       lightSwitch.setSwitchState(on);
    }

    public void setAudioOpen(boolean isAudioOpen) {
        alarmSwitch.setSwitchState(isAudioOpen);
    }

    public boolean getAudioOpen() {
        return alarmSwitch.getToggleOn();
    }

    public boolean getAutoSwitch() {
        return lightSwitch.getToggleOn();
    }

    /**
     * Only stores the rounded bounds and posts msgRange, so the radio buttons are changed on the
     * handler's thread whatever thread calls this.
     */
    @Override
    public void onRangeChanged(double max, double min) {
        rangeMax=roundScale(max);
        rangeMin=roundScale(min);
        handler.sendEmptyMessage(msgRange);
    }
    /**
     * Rounds half-up to five decimals through BigDecimal; for example, a bound of 2.9999999
     * becomes 3.0 and then admits the 3-minute tag.
     */
    private   double roundScale(double value){
        BigDecimal decimal = new BigDecimal(value);
        BigDecimal bigDecimal = decimal.setScale(5, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }





    /**
     * Created with the no-argument constructor during field initialisation, so it handles messages
     * on the looper of the thread that constructs this view.
     */
    private Handler handler = new Handler() {
        @SuppressLint("ResourceType")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgRange:
                    if(recordLenGroup==null||intervalGroup==null){
                        break;
                    }
                    // First pass: remember the checked length, then enable or disable each length
                    // button by range.
                    int len= recordLenGroup.getChildCount();
                    int record=0;

                    for (int i = 0; i < len; i++) {
                        RadioButton childView = (RadioButton) recordLenGroup.getChildAt(i);
                        if(childView==null||childView.getText().toString()==null){
                            continue;
                        }
                        if (childView.isChecked()){
                            // record keeps the previously checked length even if that same button
                            // is unchecked below for being out of range.
                            record =Integer.parseInt(childView.getTag().toString());
                        }
                        double span =  Double.parseDouble(childView.getTag().toString());
                        // For example, with a range of 3 to 30, the tags 1, 2 and 60 through 360
                        // are shown in red, disabled and unchecked.
                        if(span>rangeMax||span<rangeMin){
                            childView.setTextColor(0xffff0000);
                            childView.setEnabled(false);
                            childView.setChecked(false);
                        }else {
                            // In-range buttons get one colour when unchecked and another when
                            // checked, and are enabled again.
                            int[][] states = new int[][]{
                                    new int[]{-android.R.attr.state_checked},
                                    new int[]{android.R.attr.state_checked}};
                            int[] colors = new int[] {getResources().getColor(R.color.dialog_font),
                                    getResources().getColor(R.color.gh2_text_color)};
                            ColorStateList privTime = new ColorStateList(states,colors);
                            childView.setTextColor(privTime);
                            childView.setEnabled(true);
                        }
                    }
                    // Second pass: if the previous length is now out of range, check the first
                    // button in list order whose tag is in range. With a range of 3 to 30 and 2
                    // chosen before, 3 becomes checked and the group listener recomputes
                    // totalTime. Nothing changes if no length was checked or it is still in range.
                    for (int i = 0; i < len; i++) {
                        RadioButton  childView = (RadioButton) recordLenGroup.getChildAt(i);
                        if(record<=0){
                            break;
                        }
                        if(record>rangeMax||record<rangeMin){
                            int time = Integer.parseInt(childView.getTag().toString());
                            if(time>=rangeMin&&time<=rangeMax){
                                childView.setChecked(true);
                                break;
                            }
                        }else {
                            break;
                        }
                    }
                    // Refreshes the text even when the selection stayed the same.
                    updateTimeText();
                    break;
                default:
                    break;
            }
        }};
}
