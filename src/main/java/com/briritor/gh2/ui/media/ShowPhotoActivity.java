/*
 * Shows a full-screen pager of FirmwareInfo items that arrive in the intent extras
 * "photo_media_info" and "photo_position". initView first binds the view fields, then builds the
 * ImagePagerAdapter, opens the pager at the given page and sets the file name. Each page change
 * updates the name and the share state from the pager's current item. Delete asks for
 * confirmation, then deletes the file and its thumbnail, broadcasts a MediaModel taken from
 * MediaManager at the same index, returns result 1 and closes. A tap on an image toggles the top
 * and bottom bars together, and the play callback opens PreviewActivity.
 */
package com.briritor.gh2.ui.media;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.MediaManager;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.ImagePagerAdapter;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.model.FirmwareInfo;
import com.briritor.album.widget.HackyViewPager;
import com.briritor.gh2.widget.DialogHelper;
import com.briritor.kernel.utils.FontUtils;

import java.io.File;
import java.util.List;

/**
 * Receives page changes, button clicks and the pager adapter's tap and play callbacks.
 */
public class ShowPhotoActivity extends HostActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ImagePagerAdapter.ImagePagerListener {


    private HackyViewPager photoPager;
    private ImagePagerAdapter photoAdapter;
    private RelativeLayout bottomBar;
    private LinearLayout topBar;
    private ImageView shareButton;
    private ImageView deleteButton;
    private LinearLayout shareLayout;
    private TextView nameText;
    private ImageButton backButton;
    private int currentPosition;

    private List<FirmwareInfo>mediaList;

    @Override
    public void initView() {
        // The status bar is made translucent and the screen is kept on while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUi();
        // Must run before any listener is set or view is used below, because it assigns every view
        // field.
        onPlayRequest();
        // getExtras() must be non-null and must hold a serializable List of FirmwareInfo under
        // this key; the cast is unchecked.
        mediaList= (List<FirmwareInfo>) getIntent().getExtras().getSerializable("photo_media_info");
        currentPosition=getIntent().getExtras().getInt("photo_position");
        photoAdapter = new ImagePagerAdapter(this,mediaList);
        // This runs before the adapter is attached, so it uses the position from the intent rather
        // than the pager.
        updateNavigation(currentPosition);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        bottomBar.setVisibility(View.VISIBLE);
        photoPager.setAdapter(photoAdapter);
        photoPager.setOnPageChangeListener(this);
        // The name is set explicitly on the next lines rather than relying on a page-selected
        // callback for the first page.
        photoPager.setCurrentItem(currentPosition);
        photoAdapter.setListener(this);
        nameText.setText(currentFileName());
        backButton.setOnClickListener(this);
        FontUtils.applyFont(getAssets(),getWindow().getDecorView());

    }

    @Override
    public void initListener() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_photo;
    }


    private void onPlayRequest() {

        photoPager = (HackyViewPager) findViewById(R.id.photo_viewpager);
        bottomBar = (RelativeLayout) findViewById(R.id.media_select_bottom_rl);
        topBar = (LinearLayout) findViewById(R.id.shoto_top_tab_ll);
        deleteButton = (ImageView) findViewById(R.id.bottom_delete_ibtn);
        shareButton = (ImageView) findViewById(R.id.bottom_share_ibtn);
        nameText= (TextView) findViewById(R.id.photo_name_tv);
        shareLayout= (LinearLayout) findViewById(R.id.bottom_share_ll);
        backButton= (ImageButton) findViewById(R.id.media_back_btn);

    }


    private void updateNavigation(int position) {
        // An out-of-range position is ignored. Items with version 0 pass false to setShareVisible,
        // and all others pass true.
        if (position >= 0 && position < mediaList.size()) {
            if (mediaList.get(position).getVersion()==0) {
                setShareVisible(false);
            } else {
                setShareVisible(true);
            }
        }
    }

    private String currentFileName() {
        int currentIndex = currentIndex();
        String path= mediaList.get(currentIndex).getName();
        // Keeps only the text after the last slash: "/a/b/c.jpg" gives "c.jpg". With no slash,
        // lastIndexOf returns -1, so +1 gives 0 and the whole name is returned.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reads the pager's current item instead of the position argument.
        nameText.setText(currentFileName());
        updateNavigation(currentIndex());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The pager is the source of the current index; the currentPosition field is used only to open
     * the first page.
     */
    private int currentIndex() {
        return photoPager.getCurrentItem();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom_share_ibtn) {
            // Share only shows a fixed toast message.
            Toast.makeText(ShowPhotoActivity.this, "此功能暂时没有激活,需要先确定应用名称", Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.bottom_delete_ibtn) {
            DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
            builder
                    .setTitle(getString(R.string.gh2_delete_file_title))
                    .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel and confirm both hide the system UI again after the dialog.
                            hideSystemUi();
                        }
                    })
                    .setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            hideSystemUi();
                            deleteMediaFiles(mediaList.get(currentIndex()).getName().replace("file://",""),ShowPhotoActivity.this,mediaList.get(currentIndex()).getVersion());
                            // This runs before finish, so currentIndex() still refers to the
                            // deleted item.
                            broadcastDeleteEvent();
                            setResult(1);
                            finish();
                        }
                    });
            builder.create(false)
                    .show();
        } else if(v.getId() == R.id.play_btn) {
        } else if (v.getId() == R.id.media_back_btn) {
            finish();
        }
    }


    private void broadcastDeleteEvent() {
        MediaModel item;
        // The pager index is used to look up MediaManager's local list (version 0) or its video
        // list, so that list must be in the same order as mediaList.
        if (mediaList.get(currentIndex()).getVersion() == 0) {
            item = (MediaModel) MediaManager.getInstance().getLocalVideos().get(photoPager.getCurrentItem());
        }else{
            item = (MediaModel) MediaManager.getInstance().getVideoList().get(photoPager.getCurrentItem());
        }
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putSerializable("deleteItem",item);
        intent.putExtras(extras);
        intent.setAction("deleteItemAction");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }


    private boolean isTopBarVisible() {
        return topBar.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置topbar 是否可见
     *
     * @param isVisibl
     */
    private void setTopBarVisible(boolean isVisibl) {
        topBar.setVisibility(isVisibl ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置底部是否可见
     *
     * @param isVisibl
     */
    private void setBottomBarVisible(boolean isVisibl) {
        bottomBar.setVisibility(isVisibl ? View.VISIBLE : View.GONE);
    }

    private void setShareVisible(boolean isVisibl) {
    }


    @Override
    public void onViewTap(View view, float x, float y) {
        // Both bars follow the top bar's state and always change together.
        if (isTopBarVisible()) {
            setTopBarVisible(false);
            setBottomBarVisible(false);
        } else {
            setTopBarVisible(true);
            setBottomBarVisible(true);
        }
    }

    @Override
    public void onPlayClick(View v) {

        Intent videoIntent = new Intent(ShowPhotoActivity.this, PreviewActivity.class);
        // The item name is passed unchanged as "video_url".
        videoIntent.putExtra("video_url",mediaList.get(currentIndex()).getName());
        startActivity(videoIntent);
    }

    /**
     * 删除文件
     *
     * @param filePath 文件路径
     * @param context
     * @return
     */
    public static boolean deleteMediaFiles(String filePath, Context context,int version) {
        // Returns false when the main file does not exist, and then no thumbnail is touched.
        // Otherwise, if the thumbnail is missing the result is the main delete's result; if it
        // exists, the result is the thumbnail delete's result.
        File video = new File(filePath);
        String uriPath;
        File thumb = null;
        if (video.exists()) {
            boolean isVideoDeleted = video.delete();
            if (version==0) {
                // Only a path segment written "/<Image>/" is swapped for "/<Thumbnail>/"; for
                // version 0, every ".mp4" also becomes ".jpg".
                uriPath = filePath.replace("/" + context.getString(R.string.Image)+"/", "/" + context.getString(R.string.Thumbnail)+"/").replace(".mp4", ".jpg");
            } else {
                uriPath = filePath.replace("/" + context.getString(R.string.Image)+"/", "/" + context.getString(R.string.Thumbnail)+"/").replace(".jpg", ".jpg");
            }
            thumb = new File(uriPath);
            if (!thumb.exists()) {
                return isVideoDeleted;
            } else {
                return thumb.delete();
            }
        }
        return false;
    }
}
