package com.briritor.gh2.teacher;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * The guide page's script object ("fm"): a video link on the page calls
 * {@code fm.playVideo(url, title)}, which opens the online player on that video.
 */
public class JsBridge {
    private final Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void playVideo(String url, String title) {
        Intent intent = new Intent(activity, TeacherPlayActivity.class);
        intent.putExtra("video_url", url);
        intent.putExtra("video_title", title);
        activity.startActivity(intent);
    }
}
