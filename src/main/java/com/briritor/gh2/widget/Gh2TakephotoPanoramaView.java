/*
 * Offers a choice of panorama capture type and a reverse toggle. The six type buttons are built in
 * code from string resources, and the first is checked by default. The text of the checked button
 * is stored in panoramaTakephotoType when the view is built and again on each selection change.
 * Callers read the choice with getPanoramaTakephotoType and the toggle with getPanoramaReverse.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.briritor.gh2.R;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.SwitchButton;

public class Gh2TakephotoPanoramaView extends RelativeLayout {
    View rootView;
    public LinearLayout panoramaLayout;
    private RadioGroup typeRadioGroup;
    /**
     * Holds the visible label of the checked button, not an index or id, so comparisons against it
     * depend on the localized string.
     */
    private String panoramaTakephotoType;
    SwitchButton reverseSwitch;
    public String getPanoramaTakephotoType() {
        return panoramaTakephotoType;
    }

    public void setPanoramaTakephotoType(String panoramaTakephotoType) {
        this.panoramaTakephotoType = panoramaTakephotoType;
    }

    public Gh2TakephotoPanoramaView(Context context) {
        super(context);
        initView(context);
    }

    public Gh2TakephotoPanoramaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        rootView = LinearLayout.inflate(context, R.layout.gh2_takephoto_panorama, null);
        panoramaLayout = (LinearLayout) rootView.findViewById(R.id.gh2_ll_panorama);
        typeRadioGroup = (RadioGroup) rootView.findViewById(R.id.gh2_rg_panorama);
        reverseSwitch= (SwitchButton) rootView.findViewById(R.id.gh2_panorama_sbtn_recerse);
        this.addView(rootView);
        // The array order sets the button order, and index 0 is the one checked by default.
        String typeArray[] = {context.getString(R.string.gh2_panorama_siligua_one), context.getString(R.string.gh2_panorama_siligua_two), context.getString(R.string.gh2_panorama_siligua_three),
                context.getString(R.string.gh2_panorama_one), context.getString(R.string.gh2_panorama_two), context.getString(R.string.gh2_panorama_three)};
        for (int i = 0; i < typeArray.length; i++) {
            RadioButton radio = (RadioButton) LayoutInflater.from(context).inflate(R.layout.panorama_radiobutto, null);
            radio.setText(typeArray[i]);
            // Each button's tag is the same label as its text.
            radio.setTag(String.valueOf(typeArray[i]));
            FontUtils.applyFont(context.getAssets(), radio);
            // The two -1 values are MATCH_PARENT for width and height, and each button is appended
            // after the previous one.
            typeRadioGroup.addView(radio, -1, -1);
            // The first button is checked before any listener is attached, so no change callback
            // fires for this.
            if (i == 0) {
                radio.setChecked(true);//将第一个的radiobutton默认选中
            }
        }
        // This must run after the buttons are added and the first one is checked, because it reads
        // the checked button right away.
        initListeners();
    }
    private void initListeners() {
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is resolved through this view's hierarchy, which contains the
                // group and its buttons.
                RadioButton radioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                setPanoramaTakephotoType(radioButton.getText().toString());
            }
        });
        // Reads the default checked button once, because checking it in initView happened before
        // the listener existed.
        setPanoramaTakephotoType(((RadioButton)findViewById(typeRadioGroup.getCheckedRadioButtonId())).getText().toString());
    }
    public void setViewRotation(int rotation) {
        rootView.setRotation(rotation);
    }

    /**
     * Reports the switch's current toggle state each time it is called; nothing is cached.
     */
    public boolean getPanoramaReverse() {
        return reverseSwitch.getToggleOn();
    }
}
