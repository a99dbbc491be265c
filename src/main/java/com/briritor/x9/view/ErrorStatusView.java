/*
 * A status row that inflates x9_status_layout into itself and keeps its icon and message views.
 * setErrorMsg shows the text, colors it by the normal flag and applies the shared font, so
 * setNormal has to come before setErrorMsg for the color to match.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;

/**
 * 错误信息中单个控件
 */

public class ErrorStatusView extends RelativeLayout {
    /**
     * Kept for the color lookups in setErrorMsg.
     */
    private Context context;
    private ImageView icon;
    private TextView messageView;
    private boolean normal = true;
    private String errorMsg;
    private int iconRes;

    public ErrorStatusView(Context context) {
        super(context);
        initView(context);
    }

    public ErrorStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setNormal(boolean normal) {
        // Text already shown keeps its color; the flag is only read by the next setErrorMsg.
        this.normal = normal;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
        icon.setImageResource(iconRes);
    }


    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        messageView.setText(errorMsg);
        // A false flag selects the mi_color_ff4c31 color and a true flag selects album_item_bg.
        if (!normal)
            messageView.setTextColor(context.getResources().getColor(R.color.mi_color_ff4c31));
        else
            messageView.setTextColor(context.getResources().getColor(R.color.album_item_bg));
        FontUtils.applyFont(getResources().getAssets(),messageView);
    }

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.x9_status_layout, this);
        icon = (ImageView) findViewById(R.id.img_error_icon);
        messageView = (TextView) findViewById(R.id.tv_errorMsg);
    }
}
