/*
 * Follows the help flow through real activities: a local ServerStandIn serves the guide, its
 * address is stored as the server URL, and the active network is made mobile data before the host
 * screen is built. Robolectric records started intents without launching them, so each one is
 * taken with getNextStartedActivity and built by hand, first TeacherActivity and then
 * TeacherPlayActivity. The video link is found in the served page and passed through the page's
 * "fm" bridge object. The player must stay idle while the mobile-data question shows, and reach
 * playing only after the positive button and a play click.
 */
package com.briritor.gh2.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.briritor.app.R;
import com.briritor.app.ui.main.HostMainActivity;
import com.briritor.gh2.widget.VideoOnLinePlayer;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.store.preference.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.ServerStandIn;

/** G12: help on the host main screen opens the guide; its video opens the online player, asking first on mobile data. */
@RunWith(RobolectricTestRunner.class)
public class TeacherActivityTest {

    @Test
    public void helpOpensGuideAndVideoAsksOnMobileData() throws Exception {
        ServerStandIn server = new ServerStandIn(0);
        try {
            PreferenceStore.getInstance().put(ComonStaticURL.KEY_SERVER_URL, server.getUrl());
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A connected TYPE_MOBILE network is the case in which the player is expected to ask
            // before playing.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            HostMainActivity host = Robolectric.buildActivity(HostMainActivity.class).setup().get();
            host.findViewById(R.id.host_help).performClick();
            // Building from the recorded intent keeps whatever extras the help click put on it.
            TeacherActivity teacher = Robolectric.buildActivity(TeacherActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            WebView web = teacher.findViewById(com.briritor.gh2.R.id.webView);
            assertEquals(server.getUrl() + "/guide", shadowOf(web).getLastLoadedUrl());

            // the page's video link, called through the bridge as the page's script does
            String page;
            // The page is fetched again over a plain URL connection, because the shadow WebView
            // only records the URL it was asked to load.
            try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
                // The \A delimiter matches only at the start of input, so next returns the whole
                // stream as one token.
                page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            Matcher link = Pattern.compile("(http[^\"']+\\.mp4)").matcher(page);
            assertTrue(link.find());
            String video = link.group(1);
            ((JsBridge) shadowOf(web).getJavascriptInterface("fm")).playVideo(video, "Guide");
            Intent play = shadowOf(teacher).getNextStartedActivity();
            assertEquals(video, play.getStringExtra("video_url"));

            // Gives the shadow media player an 8000 ms entry for this URL so it has something to
            // prepare once playback starts.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(8000, 0));
            TeacherPlayActivity player = Robolectric.buildActivity(TeacherPlayActivity.class, play).setup().get();
            VideoOnLinePlayer view = player.findViewById(com.briritor.gh2.R.id.media_play_v);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(ask.isShowing());
            // While the question is open nothing has been prepared, so the view's status is still
            // idle.
            assertEquals(PlayerListener.PlayState.idle, view.getPlayStatus());

            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs what the positive button posted before the surface is created.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            SurfaceView surface = view.findViewById(com.briritor.gh2.R.id.surface_view);
            // Gives the SurfaceView a surface through the helper of another test, so the player
            // has somewhere to render when play is clicked.
            com.briritor.gh2.ui.media.Gh2MediaActivityTest.createSurface(surface);
            view.findViewById(com.briritor.gh2.R.id.play_btn).performClick();
            // the player prepares asynchronously and then starts
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(PlayerListener.PlayState.playing, view.getPlayStatus());
        } finally {
            // In finally, so a failed assertion still stops the server before later tests.
            server.stop();
        }
    }
}
