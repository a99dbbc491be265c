/*
 * Draws a horizontal row of small indicator buttons and highlights the one matching a given
 * position. initButtons must run first, because it creates the buttons array that
 * setProductPositon loops over.
 */
package com.briritor.app.ui.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.briritor.app.R;
import com.briritor.kernel.utils.DensityUtils2;

public class SelectButtonView extends FrameLayout {

    Context context;
    Button[] buttons;
    int buttonCount;
    public SelectButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    /**
     * Each button is 13 by 3 dp with a 6 dp left margin. All of them share one background
     * drawable, so the selected look comes from the selected state set in setProductPositon.
     */
    public void initButtons(int count) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout linearLayout=new LinearLayout(context);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        buttons=new Button[count];
        buttonCount=count;

        for(int i=0;i<count;i++){
            LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
                    DensityUtils2.dp2px(context, 13.0F), DensityUtils2.dp2px(context,  3.0F));
            Button button=new Button(context);
            button.setBackgroundResource(R.drawable.host_main_btn_selected);
            buttonParam.leftMargin = DensityUtils2.dp2px(context,  6.0F);
            button.setLayoutParams(buttonParam);
            buttons[i]=button;
            linearLayout.addView(button);
        }
        this.addView(linearLayout);
    }

    /**
     * Sets selected only on the button whose index equals position and clears it on all the
     * others. For example, with 3 buttons and position 1, only buttons[1] is selected. A position
     * outside 0..count-1, such as -1, leaves every button unselected.
     */
    public void setProductPositon(int position){
        for (int i=0;i<buttonCount;i++) {
            buttons[i].setSelected(i==position);
        }
    }


}
