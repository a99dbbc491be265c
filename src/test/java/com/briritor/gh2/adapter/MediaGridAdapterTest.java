package com.briritor.gh2.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.DefaultMediaLibrary;
import com.briritor.album.media.MediaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The photo grid's day grouping: inserts keep newest-first order, deletes report only the rows that go. */
@RunWith(RobolectricTestRunner.class)
public class MediaGridAdapterTest {
    private final List<String> removed = new ArrayList<>();
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            removed.add(positionStart + "+" + itemCount);
        }
    };

    @Test
    public void insertsKeepDateOrderAndDeletesReportTheirRows() {
        MediaManager.getInstance().setLibrary(new DefaultMediaLibrary<>());
        MediaGridAdapter<MediaModel> adapter = new MediaGridAdapter<>(RuntimeEnvironment.getApplication(), true, null);
        adapter.registerAdapterDataObserver(observer);
        MediaModel b = media("b", "2023.05.02 10:00:00"), c = media("c", "2023.05.04 10:00:00"),
                d = media("d", "2023.05.03 10:00:00"), e = media("e", "2023.05.04 08:00:00");
        for (MediaModel m : Arrays.asList(b, c, d, e)) adapter.insertItem(m);
        List<MediaModel> rows = MediaManager.getInstance().getPhotoList();
        List<String> names = new ArrayList<>();
        for (MediaModel row : rows) names.add(row.isCategory() ? row.getFormatDate().split(" ")[0] : row.getName());
        assertEquals(Arrays.asList(null, "2023.05.04", "c", "e", "2023.05.03", "d", "2023.05.02", "b"), names);

        // c leaves a day that keeps e; e then empties it, and a new photo of that day gets its row again
        adapter.deleteItem(2, c);
        adapter.deleteItem(2, e);
        MediaModel f = media("f", "2023.05.04 09:00:00");
        adapter.insertItem(f);
        assertEquals(Arrays.asList(true, f), Arrays.asList(rows.get(1).isCategory(), rows.get(2)));
        // the last photo goes with the head and day rows
        for (MediaModel m : Arrays.asList(f, d, b)) adapter.deleteItem(2, m);
        assertEquals(Arrays.asList("2+1", "2+1", "1+1", "2+1", "1+1", "2+1", "1+1", "2+1", "0+2"), removed);
        assertEquals(0, rows.size());

        // the video grid's last video goes with its head and day rows too
        MediaGridAdapter<MediaModel> videos = new MediaGridAdapter<>(RuntimeEnvironment.getApplication(), false, null);
        videos.registerAdapterDataObserver(observer);
        MediaModel v = media("v", "2023.05.05 10:00:00");
        videos.insertItem(v);
        removed.clear();
        videos.deleteItem(2, v);
        assertEquals(Arrays.asList("2+1", "0+2"), removed);
        assertEquals(0, MediaManager.getInstance().getLocalPhotos().size());
    }

    private static MediaModel media(String name, String date) {
        MediaModel m = new MediaModel();
        m.setName(name);
        m.setFileLocalPath("/none/" + name);
        m.setFormatDate(date);
        return m;
    }
}
