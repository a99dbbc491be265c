/*
 * Shows toasts inflated from layout_toast_view with the given text, keeping the last Toast in a
 * static field so cancelToast can hide it. showToast makes a fresh Toast on each call.
 * showCustomToast reuses the stored Toast and sizes and places the prl_toast box itself: in
 * landscape it turns the box -90 degrees toward the right, otherwise it centers it near the
 * bottom. A null context shows nothing.
 */
package com.briritor.gh2.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.gh2.R;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.utils.ScreenUtils2;

public class ToastUtil {
    /**
     * Shared by all methods; showToast overwrites it, showCustomToast only fills it when empty.
     */
    private static Toast toast =null;

    public static void showToast(Context mContext, String text, int duration){
        if(mContext!=null){
            LayoutInflater inflater= LayoutInflater.from(mContext.getApplicationContext());
            View view=inflater.inflate(R.layout.layout_toast_view,null);
            TextView tx_toast= (TextView) view.findViewById(R.id.tx_toast);
            PercentRelativeLayout prl_toast = (PercentRelativeLayout) view.findViewById(R.id.prl_toast);
            toast=new Toast(mContext.getApplicationContext());
            toast.setDuration(duration);

            tx_toast.setText(text);
            toast.setView(view);
            toast.show();
        }
    }

    public static void showCustomToast(Context mContext, String text, int duration, boolean isLandScape){
        if(mContext!=null){
            LayoutInflater inflater= LayoutInflater.from(mContext.getApplicationContext());
            View view=inflater.inflate(R.layout.layout_toast_view,null);
            TextView tx_toast= (TextView) view.findViewById(R.id.tx_toast);
            PercentRelativeLayout prl_toast = (PercentRelativeLayout) view.findViewById(R.id.prl_toast);
            if(toast==null) {
                toast = new Toast(mContext.getApplicationContext());
            }

            toast.setDuration(duration);

            if(isLandScape){
                // The box is as wide as the screen height because it is rotated -90 degrees. Its
                // height is 0.0805... of the screen height, so a reported 1080 gives 86.
                RelativeLayout.LayoutParams prl_toast_lp= new RelativeLayout.LayoutParams(ScreenUtils2.getScreenHeight(mContext), (int) (0.08055555555* ScreenUtils2.getScreenHeight(mContext)));
                prl_toast_lp.addRule(RelativeLayout.CENTER_VERTICAL);
                prl_toast_lp.setMargins(10,0,10,0);
                // Widths above 1920 use the full factor; others scale it by 0.875, so width 1920
                // gives a left margin of 968.
                if(ScreenUtils2.getScreenWidth(mContext)>1920)
                prl_toast_lp.leftMargin=(int)(0.57679* ScreenUtils2.getScreenWidth(mContext));
                else
                    prl_toast_lp.leftMargin=(int)(0.57679* ScreenUtils2.getScreenWidth(mContext)*0.875);
                prl_toast.setLayoutParams(prl_toast_lp);
                prl_toast.setRotation(-90);
            }else {
                RelativeLayout.LayoutParams prl_toast_lp= new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, (int) (0.08055555555* ScreenUtils2.getScreenHeight(mContext)));
                prl_toast_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                prl_toast_lp.setMargins(10,0,10,0);
                // Places the box near the bottom: a height of 1920 gives a top margin of 1754.
                prl_toast_lp.topMargin=(int)(0.9137037037037* ScreenUtils2.getScreenHeight(mContext));
                prl_toast.setLayoutParams(prl_toast_lp);
                prl_toast.setRotation(0);
            }

            // FILL stretches the toast window over the screen, so the margins set above place the
            // box relative to the screen edges.
            toast.setGravity(Gravity.FILL, 0, 0);
            tx_toast.setText(text);
            toast.setView(view);
            toast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            toast.show();
        }
    }

    public static void showToastIfNotSuppressed(Context mContext, boolean isSuppress, String text, int duration, boolean isLandScape){
        if(!isSuppress){
            showCustomToast(mContext,text,duration,isLandScape);
        }
    }
    /**
     * Cancels only the last stored toast; does nothing before any toast exists.
     */
    public static void cancelToast(){
        if(toast!=null)
        toast.cancel();
    }
}
