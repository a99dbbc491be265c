/*
 * Walks the album on Robolectric, starting from the app's host screen and the camera screen's
 * thumbnail. Empty files are created in the media directories with set modification times, so the
 * newest-first order is known in advance. Photos and videos are checked on separate tabs: a
 * multi-select delete, a delete from the photo viewer, a delete from the video detail pager, and
 * playback in the preview player. Helpers lay out each tab's grid so view holders exist, wait by
 * alternating real sleeps with main-looper time, and confirm each delete dialog. Each step reads
 * the state the previous one left, so the order matters.
 */
package com.briritor.gh2.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.briritor.app.ui.main.HostMainActivity;
import com.briritor.gh2.R;
import com.briritor.gh2.ui.main.MainMenuActivity;
import com.briritor.gh2.ui.main.MainMenuActivityTest;
import com.briritor.gh2.widget.VideoPlayer;
import com.briritor.kernel.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.function.BooleanSupplier;

/** G11: the album, from the camera screen's thumbnail, lists photos and videos by tab, deletes a selection, the viewers show and delete the right item, a video plays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainMenuActivityTest.PhoneCamera.class, instrumentedPackages = "com.briritor.gh2.tracker")
public class Gh2MediaActivityTest {

    /** The window system making the player's surface. */
    public static void createSurface(SurfaceView surface) {
        // Robolectric's fake holder never reports a surface on its own, so each registered
        // callback is called with surfaceCreated here.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
    }

    private static File media(int type, String name, long time) throws Exception {
        // Files go in the directory PathUtils gives for the type; the test puts jpg files under 2
        // and mp4 files under 3.
        File f = new File(PathUtils.getDirectory(RuntimeEnvironment.getApplication(), type), name);
        // Fails if the file already exists or its time cannot be set; the times fix the
        // newest-first order the test expects.
        assertTrue(f.createNewFile() && f.setLastModified(time));
        return f;
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Up to 200 rounds, each sleeping 20 ms of real time for background work and running 100
        // ms of main-looper time. That is about 4 s real and 20 s of looper time before the final
        // assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView grid(Gh2MediaActivity album, int tab) {
        RecyclerView grid = album.getTabs().get(tab).getView().findViewById(R.id.gh2_media_grid);
        // RecyclerView only creates view holders during layout, so tap needs the grid measured and
        // laid out first.
        grid.measure(960, 540);
        grid.layout(0, 0, 960, 540);
        return grid;
    }

    private static void tap(RecyclerView grid, int position) {
        // Clicks the image inside the item, not the item view itself; the holder is null unless
        // the position lies within the laid-out 960×540 area.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.simpledraweeview).performClick();
    }

    @Test
    public void listsByTabDeletesAndPlays() throws Exception {
        // Base time in milliseconds; each photo or video is one second newer than the one before.
        long t = 1700000000000L;
        File p1 = media(2, "p1.jpg", t), p2 = media(2, "p2.jpg", t + 1000), p3 = media(2, "p3.jpg", t + 2000);
        File v1 = media(3, "v1.mp4", t), v2 = media(3, "v2.mp4", t + 1000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // One camera is registered and the permissions granted so the camera screen can open
        // before its thumbnail button is used.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        HostMainActivity host = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        ((ViewPager) host.findViewById(com.briritor.app.R.id.host_product_pager)).getChildAt(1).performClick();
        // Robolectric only records the intent the host started, so MainMenuActivity is built from
        // that intent here; later screens are reached the same way.
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        main.findViewById(R.id.btn_thumbnail).performClick();
        Gh2MediaActivity album = Robolectric.buildActivity(Gh2MediaActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        album.getTabLayout().getTabAt(1).select();
        // Four items: the three photos plus the day header.
        await(() -> album.getPhotoView().getView() != null && grid(album, 1).getAdapter().getItemCount() == 4);
        // newest first: [day, p3, p2, p1]; select p3 and p1, delete
        album.findViewById(R.id.tv_media_select1).performClick();
        RecyclerView photos = grid(album, 1);
        // Positions 1 and 3 in [day, p3, p2, p1] are p3 and p1.
        tap(photos, 1);
        tap(photos, 3);
        assertEquals("2 selected", ((TextView) album.findViewById(R.id.tv_select_title)).getText().toString());
        album.getPhotoView().getView().findViewById(R.id.gh2_media_delete).performClick();
        clickPositive();
        assertFalse(p3.exists() || p1.exists());
        // Two items left: the header and p2.
        assertEquals(2, grid(album, 1).getAdapter().getItemCount());

        // the photo viewer shows p2 and deletes it
        tap(grid(album, 1), 1);
        // Position 1 is now p2, so the tap starts the photo viewer on it.
        ShowPhotoActivity viewer = Robolectric.buildActivity(ShowPhotoActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        assertEquals("p2.jpg", ((TextView) viewer.findViewById(R.id.photo_name_tv)).getText().toString());
        viewer.findViewById(R.id.bottom_delete_ibtn).performClick();
        clickPositive();
        assertFalse(p2.exists());
        // With p2 gone the header goes too, so the grid ends empty.
        await(() -> grid(album, 1).getAdapter().getItemCount() == 0);

        // the detail pager on v1 (second video), delete, then v2 plays in the local player
        album.getTabLayout().getTabAt(0).select();
        // Three items: the header, then v2, then v1.
        await(() -> grid(album, 0).getAdapter().getItemCount() == 3);
        // Position 2 is v1, the older video.
        tap(grid(album, 0), 2);
        Gh2MediaDetailActivity detail = Robolectric.buildActivity(Gh2MediaDetailActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        assertEquals("v1.mp4", detail.getTitleView().getText().toString());
        detail.findViewById(R.id.tv_bottom_delete).performClick();
        clickPositive();
        assertFalse(v1.exists());
        await(() -> grid(album, 0).getAdapter().getItemCount() == 2);
        // After the delete the open detail screen moves on to v2 instead of closing.
        assertEquals("v2.mp4", detail.getTitleView().getText().toString());

        String url = "file://" + v2.getPath();
        // Registers the file url with ShadowMediaPlayer, with a 4000 ms duration and no
        // preparation delay, so the preview's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        detail.getPlayButton().performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        // The preview gets the file url through the video_url extra.
        assertEquals(url, play.getStringExtra("video_url"));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, play).setup().get();
        VideoPlayer player = preview.findViewById(R.id.media_play_v);
        SurfaceView surface = player.findViewById(R.id.surface_view);
        createSurface(surface);
        // Idling runs the player's posted work after the surface callbacks, before the state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoPlayer.PlayState.playing, player.state);
    }

    private static void clickPositive() {
        // Always acts on the most recent dialog; the idle afterwards lets the delete's posted work
        // run before the next assert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
