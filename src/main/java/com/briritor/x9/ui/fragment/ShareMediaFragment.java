/*
 * Shows a share panel with a title, a back button, a cancel button and a set of share-target
 * buttons. initViews finds the views, disables and fades the Facebook button, wires the cancel
 * button and creates an ActivityRefHolder presenter; bindListeners then wires the back button.
 * Back and cancel both call presenter.stopLoading, and the share-target ids lead to no action in
 * onClick. The root view consumes every touch, so touches are not passed on to its parents.
 */
package com.briritor.x9.ui.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.presenter.ActivityRefHolder;

/**
 * 媒体分享界面，方法未实现
 *
 *
 */
public class ShareMediaFragment extends BaseViewFragment implements View.OnClickListener, View.OnTouchListener{

    private ShareListener listener;
    private ActivityRefHolder presenter;
    private ImageButton backButton;
    private Button cancelButton;
    private TextView shareNameView;
    private ImageButton sinaButton;
    private ImageButton wxButton;
    private ImageButton wxFriendButton;
    private ImageButton qqButton;
    private ImageButton instagramButton;
    private ImageButton twitterButton;
    private ImageButton youtubeButton;
    private ImageButton facebookButton;
    private LinearLayout secondRowLayout;
    public ShareListener getListener() {
        return listener;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.x9_fragment_media_share;
    }

    @Override
    protected void initViews(View root) {
        backButton = root.findViewById(R.id.share_media_back_btn);
        shareNameView = root.findViewById(R.id.tv_share_name);
        sinaButton = root.findViewById(R.id.btn_sina);
        wxButton = root.findViewById(R.id.btn_wx);
        wxFriendButton = root.findViewById(R.id.btn_wxFriend);
        qqButton = root.findViewById(R.id.btn_qq);
        instagramButton = root.findViewById(R.id.btn_instagram);
        twitterButton = root.findViewById(R.id.btn_twitter);
        youtubeButton = root.findViewById(R.id.btn_youtube);
        facebookButton = root.findViewById(R.id.btn_facebook);
        // The Facebook button is disabled, so it takes no clicks.
        facebookButton.setEnabled(false);
        // A background alpha of 100 out of 255 makes the disabled button look faded.
        facebookButton.getBackground().setAlpha(100);
        secondRowLayout = root.findViewById(R.id.secone_row_ly);
        cancelButton = root.findViewById(R.id.btn_cancel);
        FontUtils.applyFont(context.getAssets(), shareNameView);
        root.setOnTouchListener(this);
        // The back and cancel handlers both call this presenter, so it must exist before either
        // button can be clicked.
        presenter = new ActivityRefHolder(this);

        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.stopLoading();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Of the buttons found in initViews, only the cancel button is registered with this
        // listener.
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            presenter.stopLoading();
        } else if (id == R.id.btn_sina || id == R.id.btn_wx || id == R.id.btn_wxFriend || id == R.id.btn_qq
                || id == R.id.btn_instagram || id == R.id.btn_twitter || id == R.id.btn_youtube
                || id == R.id.btn_facebook) {
            // share targets are not handled
        }
    }
    /**
     * Callback type that a host can set through setListener to be told when sharing closes.
     */
    public interface ShareListener {
        void onShareClosed();
    }
}
