/*
 * Drives the album screen end to end under Robolectric. Each test reaches it from the host
 * launcher through the main screen and the settings list, while a local media server on port 8080
 * supplies the camera's files. The first test checks how camera and phone rows are grouped, then
 * covers download, delete, pausing and resuming a download in the detail pager, handing a video to
 * the player, and deleting a phone file. The second test checks that a failed file list is fetched
 * again. Both rely on MediaManager's lists updating in place, and on await and layout to let
 * background work and view layout catch up.
 */
package com.briritor.x9.ui.activity;

import static com.briritor.x9.ui.activity.X9SettingLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.MediaManager;
import com.briritor.app.ui.main.HostMainActivity;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.x9.R;
import com.briritor.x9.adapter.MediaItemHolder;
import com.briritor.x9.media.MediaInfo;
import com.briritor.x9.sdkkernel.KernelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import stub.DroneMediaServer;

/** X11 album, opened from the launcher through the linked main screen and settings, against the drone stand-in and its file server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land-mdpi")
public class X9MediaActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Serves the camera's files; the tests read its files map, chunk delay and last range start to
     * check what reached it.
     */
    private DroneMediaServer card;
    private X9SettingLink link;
    /**
     * Kept so tearDown can take the main screen through pause, stop and destroy; it stays null if
     * a test never got that far.
     */
    private ActivityController<X9MainActivity> main;

    @Before
    public void linkUp() throws Exception {
        link = new X9SettingLink();
        // Port 8080 is the port in the media URL the player is later expected to receive.
        card = new DroneMediaServer(8080).start();
    }

    @After
    public void tearDown() {
        // The main screen goes down first, then the link, then the file server, the reverse of the
        // order they were set up.
        if (main != null) main.pause().stop().destroy();
        link.close();
        card.stop();
    }

    @Test
    public void cameraTabDownloadsAndDeletesDetailPagerPlaysLocalTabDeletes() throws Exception {
        File phone = new File(PathUtils.getLocalMediaPath(), "PHONE_1.jpg");
        // An empty file is enough, since only its name and date are checked.
        new FileOutputStream(phone).close();
        // Back-dating the file puts it under its own day row, apart from the download made during
        // the test.
        phone.setLastModified(new SimpleDateFormat("yyyy.MM.dd").parse("2023.05.01").getTime());
        X9MediaActivity album = openFromLinkedMain();
        layout(album);
        List<MediaModel> rows = MediaManager.getInstance().getLibraryPhotos();
        // rows is the live list the fragment shows; six entries are the head, two day rows and
        // three camera files.
        await(() -> rows.size() == 6);
        // head, then newest day first, newest first within the day
        assertTrue(rows.get(0).isHeadView() && rows.get(1).isCategory() && rows.get(4).isCategory());
        // Head and day rows have no name, so they appear as null.
        assertEquals(Arrays.asList(null, null, "VID_0003.mp4", "IMG_0002.jpg", null, "IMG_0001.jpg"), names(rows));
        View cam = album.getPhotoFragment().getView(), phoneTab = album.getVideoFragment().getView();
        RecyclerView grid = (RecyclerView) cam.findViewById(R.id.recycleview);
        layout(album);
        // The second layout binds the cells so thumbnail loading starts; the last file's thumbnail
        // must be on disk before the grid is used.
        await(() -> rows.get(5).isDownLoadThum() && new File(rows.get(5).getThumLocalFilePath()).exists());

        // A long click enters selection mode with this cell already chosen.
        cell(album, grid, 5).performLongClick();
        assertTrue(((TextView) album.findViewById(R.id.tv_select_title)).getText().toString().startsWith("1 selected"));
        cam.findViewById(R.id.ibtn_download).performClick();
        File original = new File(PathUtils.getLocalMediaPath(), "IMG_0001.jpg");
        // The download counts as done only when the local copy has the server's full length and
        // the file appears in the local list.
        await(() -> original.length() == card.files.get("IMG_0001.jpg").data.length && names(MediaManager.getInstance().getAllMedia()).contains("IMG_0001.jpg"));
        assertTrue(rows.get(5).isDownLoadOriginalFile());
        // the local tab: its head row, the download under today's new row, the phone file under its own day
        List<MediaModel> localRows = MediaManager.getInstance().getAllMedia();
        assertTrue(localRows.get(0).isHeadView() && localRows.get(1).isCategory() && localRows.get(3).isCategory());
        assertEquals(Arrays.asList(null, null, "IMG_0001.jpg", null, "PHONE_1.jpg"), names(localRows));

        // Position 3 is IMG_0002.jpg in the order checked above.
        cell(album, grid, 3).performLongClick();
        cam.findViewById(R.id.ibtn_delete).performClick();
        confirm();
        // Its day still holds VID_0003.mp4, so only the file row goes: 6 rows become 5.
        await(() -> !card.files.containsKey("IMG_0002.jpg") && rows.size() == 5);

        // Position 2 is now VID_0003.mp4; the detail index 0 counts only file rows, skipping the
        // head and day rows.
        cell(album, grid, 2).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(0, open.getIntExtra("selectPosition", -1));
        X9MediaDetailActivity detail = Robolectric.buildActivity(X9MediaDetailActivity.class, open).setup().get();
        assertEquals("VID_0003.mp4", detail.getPhotoNameText().getText().toString());
        MediaModel video = rows.get(2);
        // Each chunk is slowed by 100 ms so the download is still running when it is paused.
        card.chunkDelayMs = 100;
        detail.findViewById(R.id.ibtn_download).performClick();
        await(() -> video.getProgress() > 0);
        detail.getStartButton().performClick();
        // the task sees the stop after the chunk it is reading, and marks itself downloading till then
        for (long total = -1; total != video.getTotal(); Thread.sleep(400)) total = video.getTotal();
        await(() -> !video.isDownloading());
        detail.getStartButton().performClick();
        await(() -> video.isDownLoadOriginalFile());
        // A range start above 0 shows the resumed request continued from the bytes already saved;
        // the full length below shows both parts were joined.
        assertTrue(card.lastRangeStart > 0);
        assertEquals(card.files.get("VID_0003.mp4").data.length, new File(PathUtils.getLocalMediaPath(), "VID_0003.mp4").length());

        detail.getPlayMaxButton().performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        MediaInfo info = (MediaInfo) play.getSerializableExtra("FmMediaPlayer_FmMediaInfo");
        // The player is given the server URL of the file, not the downloaded copy.
        assertEquals("http://127.0.0.1:8080/media/VID_0003.mp4", info.getPath());
        assertEquals("00:12", info.getDuration());
        X9FimiPlayerActivity player = Robolectric.buildActivity(X9FimiPlayerActivity.class, play).setup().get();
        assertEquals("VID_0003.mp4", ((TextView) player.findViewById(R.id.tv_photo_name)).getText().toString());
        player.onBackPressed();
        assertTrue(player.isFinishing());

        detail.findViewById(R.id.ibtn_delete).performClick();
        confirm();
        // Deleting the only file of that day also removes its day row, so 5 rows become 3, and the
        // pager moves on to the remaining file.
        await(() -> !card.files.containsKey("VID_0003.mp4") && rows.size() == 3);
        assertEquals("IMG_0001.jpg", detail.getPhotoNameText().getText().toString());

        album.getTabLayout().getTabAt(1).select();
        layout(album);
        // The index in localRows is used directly as the adapter position of the phone file's
        // cell.
        cell(album, (RecyclerView) phoneTab.findViewById(R.id.recycleview), names(localRows).indexOf("PHONE_1.jpg")).performLongClick();
        phoneTab.findViewById(R.id.ibtn_delete).performClick();
        confirm();
        // The assertion fails if either the file is still on disk or its row is still listed.
        assertFalse(phone.exists() || names(localRows).contains("PHONE_1.jpg"));
    }

    /** A file list that could not be fetched is fetched again when the camera tab comes back. */
    @Test
    public void aFileListThatFailedIsFetchedAgainOnTheCameraTab() throws Exception {
        // The server is stopped before the album opens, so the first file-list request fails.
        card.stop();
        X9MediaActivity album = openFromLinkedMain();
        layout(album);
        // The pause gives the failing request time to finish before the tabs are switched.
        Thread.sleep(500);
        layout(album);
        // The server restarts on the same port, so the stored address still reaches it.
        card = new DroneMediaServer(8080).start();
        // Leaving the camera tab and coming back is what triggers the new fetch.
        album.getTabLayout().getTabAt(1).select();
        album.getTabLayout().getTabAt(0).select();
        layout(album);
        await(() -> MediaManager.getInstance().getLibraryPhotos().size() == 6);
    }

    /** Launcher, x9 card, linked main screen, settings, then the gallery row (first after the header). */
    private X9MediaActivity openFromLinkedMain() throws Exception {
        // Granting storage access up front avoids a permission prompt when the album reads the
        // local media folder.
        shadowOf(app).grantPermissions(PermissionManager.PERMISSIONS_EXTERNAL_STORAGE);
        HostMainActivity host = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        ((ViewPager) host.findViewById(com.briritor.app.R.id.host_product_pager)).getChildAt(0).performClick();
        main = Robolectric.buildActivity(X9MainActivity.class, X9SettingLink.next(host)).setup();
        // Settings are opened only after the handshake has finished.
        await(KernelState::isHandshakeFinished);
        main.get().findViewById(R.id.img_setting).performClick();
        X9SettingActivity settings = X9SettingLink.open(main.get(), X9SettingActivity.class);
        ((ListView) settings.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        return X9SettingLink.open(settings, X9MediaActivity.class);
    }

    /**
     * Returns the holder's photoView, which carries the click handlers. The grid is laid out first
     * because findViewHolderForAdapterPosition returns null for positions that are not laid out.
     */
    private static View cell(Activity activity, RecyclerView grid, int position) {
        layout(activity);
        return ((MediaItemHolder) grid.findViewHolderForAdapterPosition(position)).photoView;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts before the caller starts waiting.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Head and day rows contribute null, which keeps the list's positions the same as the rows'.
     */
    private static List<String> names(List<MediaModel> rows) {
        List<String> names = new java.util.ArrayList<>();
        for (MediaModel m : rows) names.add(m.getName());
        return names;
    }

    private static void layout(Activity activity) {
        // The first idle flushes pending posts so the measure sees current adapter data.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // 731 by 411 px matches the w731dp-h411dp mdpi qualifiers, where one dp is one pixel, so
        // every view gets a real size.
        root.measure(View.MeasureSpec.makeMeasureSpec(731, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(411, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 731, 411);
        // The second idle runs callbacks that layout posted, such as binding new cells.
        ShadowLooper.idleMainLooper();
    }
}
