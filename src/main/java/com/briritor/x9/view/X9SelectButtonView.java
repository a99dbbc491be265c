/*
 * Shows a row of small bar-shaped buttons and marks one of them as selected by index.
 * setButtonCount builds the row and keeps its buttons in an array, and setProductPositon later
 * walks that array to update the selection.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.briritor.kernel.utils.DensityUtils2;
import com.briritor.x9.R;

public class X9SelectButtonView extends FrameLayout {
    Context context;
    Button[] buttons;
    int buttonCount;
    public X9SelectButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Builds count buttons of 12.363 by 1.4546 dp, each with a 6dp left margin, in a new
     * horizontal row added to this frame. Each call adds another row and replaces the array, and a
     * count of 0 adds an empty row.
     */
    public void setButtonCount(int count) {
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(llparams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttons = new Button[count];
        buttonCount = count;
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(DensityUtils2.dp2px(context,12.363f), DensityUtils2.dp2px(context,1.4546f));
            Button button = new Button(context);
            // Every button gets the same background; which one looks selected comes only from
            // setSelected in setProductPositon.
            button.setBackgroundResource(R.drawable.x9_shape_btn_selected);
            int dp = DensityUtils2.dp2px(context,6.0f);
            btnparams.leftMargin = dp;
            button.setLayoutParams(btnparams);
            buttons[i] = button;
            linearLayout.addView(button);
        }
        addView(linearLayout);
    }

    /**
     * Only the button at position is selected; an out-of-range value deselects all. Before
     * setButtonCount, buttonCount is 0 and this does nothing.
     */
    public void setProductPositon(int position){
        for (int i = 0; i < buttonCount; i++) {
            buttons[i].setSelected(i == position);
        }
    }


}
