/*
 * Robolectric tests of the album screen: each test fills a temporary folder with small files whose
 * modification times it sets, opens MediaActivity on that folder through the "mediaPath" extra,
 * and polls the shared MediaManager until its scan has listed enough rows. The manager's live row
 * list, where a date row heads each day's media, is then checked while the test taps the list, the
 * selection buttons and the detail pager. close tears down the controller that open stores, so
 * every test must call open.
 */
package com.briritor.album.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.MediaManager;
import com.example.album.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<MediaActivity> album;

    /**
     * Writes 64 zero bytes and sets the last-modified time parsed from "yyyy.MM.dd HH:mm" in the
     * default time zone; the expected day rows and newest-first order in the tests follow from
     * these times.
     */
    private File media(String name, String date) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[64]);
        }
        f.setLastModified(new SimpleDateFormat("yyyy.MM.dd HH:mm").parse(date).getTime());
        return f;
    }

    /** The album on the folder, once its scan has listed at least the given number of rows. */
    private MediaActivity open(int rows) throws Exception {
        // setup() takes the activity through create, start and resume, but the rows arrive later,
        // hence the polling below.
        album = Robolectric.buildActivity(MediaActivity.class,
                new Intent().putExtra("mediaPath", tmp.getRoot().getPath())).setup();
        MediaActivity activity = album.get();
        List<MediaModel> listed = MediaManager.getInstance().getAllMedia();
        // At most 250 passes of 20 ms, about 5 s; each idles the main looper to run what the scan
        // posted, and after the last pass the method returns even with fewer rows.
        for (int i = 0; i < 250 && listed.size() < rows; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Closes the album, so that its list no longer takes the next test's deletes. */
    @After
    public void close() {
        album.pause().stop().destroy();
    }

    /**
     * A RecyclerView has no size and no view holders until it is measured; measuring and laying it
     * out at 480×800 binds the rows that fit, and a position outside them gives a null holder.
     */
    private static void click(RecyclerView list, int position) {
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void listsByDaySelectsDeletesAndOpensTheDetailPager() throws Exception {
        // Three media and a text file; only the three media are listed, giving five rows with the
        // two date rows.
        File a = media("a.jpg", "2023.05.01 10:00"), b = media("b.mp4", "2023.05.01 12:00"), c = media("c.png", "2023.06.02 09:00");
        media("notes.txt", "2023.06.03 09:00");
        MediaActivity activity = open(1);
        MediaManager<MediaModel> manager = MediaManager.getInstance();
        List<MediaModel> rows = manager.getAllMedia();
        // Newest first, a date row ahead of each day: [06.02, c, 05.01, b, a]
        assertEquals(5, rows.size());
        assertTrue(rows.get(0).isCategory() && rows.get(2).isCategory());
        assertEquals("c.png", rows.get(1).getName());
        assertEquals("b.mp4", rows.get(3).getName());
        assertTrue(rows.get(3).isVideo());
        // The day's map entry holds its date row too, so three entries mean two media.
        assertEquals(2, manager.getLocalAlbumMap().get("2023.05.01").size() - 1);
        assertEquals(3, manager.getVideoMedia().size());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.album_media_list);
        TextView count = (TextView) activity.findViewById(R.id.select_n_tv);
        // Selection mode comes first; position 3 is b. Select-all then counts the three media and
        // no date row.
        activity.findViewById(R.id.media_select_btn).performClick();
        click(list, 3);
        assertEquals("1 selected", count.getText().toString());
        activity.findViewById(R.id.all_select_btn).performClick();
        assertEquals("3 selected", count.getText().toString());
        activity.findViewById(R.id.cancel_btn).performClick();
        assertFalse(rows.get(1).isSelect() || rows.get(3).isSelect() || rows.get(4).isSelect());

        // Selecting b and a at positions 3 and 4 and deleting them empties 2023.05.01, whose date
        // row goes as well, leaving [06.02, c].
        activity.findViewById(R.id.media_select_btn).performClick();
        click(list, 3);
        click(list, 4);
        activity.findViewById(R.id.album_media_delete).performClick();
        assertFalse(a.exists() || b.exists());
        assertTrue(c.exists());
        assertEquals(2, rows.size());

        // Position 1 is c, the first medium, so the pager opens at 0.
        click(list, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, detail.getIntExtra("selectPosition", -1));
        MediaDetailActivity pager = Robolectric.buildActivity(MediaDetailActivity.class, detail).setup().get();
        assertEquals("c.png", pager.getTitleView().getText().toString());
        // Deleting the only medium left removes the file, finishes the pager and empties the list,
        // date row included, once the main looper has run.
        pager.findViewById(R.id.album_detail_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(c.exists());
        assertTrue(pager.isFinishing());
        assertTrue(rows.isEmpty());
    }

    @Test
    public void aTapOnEachItemOfThreeDaysOpensThePagerOnIt() throws Exception {
        media("a.jpg", "2023.05.01 10:00");
        media("b.jpg", "2023.05.02 10:00");
        media("c.mp4", "2023.05.02 12:00");
        media("d.png", "2023.06.03 09:00");
        MediaActivity activity = open(7);
        // [06.03, d, 05.02, c, b, 05.01, a]: the pager's position counts the media alone
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.album_media_list);
        // List positions of d, c, b and a; their pager positions 0 to 3 skip the date rows.
        int[] media = {1, 3, 4, 6};
        for (int i = 0; i < media.length; i++) {
            click(list, media[i]);
            // getNextStartedActivity takes the intent off the queue, so each pass reads the one
            // its own tap started.
            assertEquals(i, shadowOf(activity).getNextStartedActivity().getIntExtra("selectPosition", -1));
        }
        // Each delete in the pager leaves the title on the file now shown
        click(list, 1);
        MediaDetailActivity pager = Robolectric.buildActivity(MediaDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        pager.findViewById(R.id.album_detail_delete).performClick();
        assertEquals("c.mp4", pager.getTitleView().getText().toString());
        pager.findViewById(R.id.album_detail_delete).performClick();
        assertEquals("b.jpg", pager.getTitleView().getText().toString());
    }
}
