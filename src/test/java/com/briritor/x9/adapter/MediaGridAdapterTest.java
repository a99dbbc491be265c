package com.briritor.x9.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.briritor.album.callback.MediaSelectionListener;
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

/** The camera grid's day grouping when media are removed (grid delete, pager delete) and added again. */
@RunWith(RobolectricTestRunner.class)
public class MediaGridAdapterTest {
    private final List<Integer> removed = new ArrayList<>();
    private int removedRows;

    @Test
    public void removalsNotifyTheirRowsAndADayEmptiedByThePagerComesBackWithItsOwnRow() {
        MediaManager<MediaModel> manager = MediaManager.getInstance();
        manager.setLibrary(new DefaultMediaLibrary<>());
        MediaGridAdapter<MediaModel> adapter = adapter(true);
        adapter.insertModel(media("a", "2023.05.01 10:00:00"));
        adapter.insertModel(media("b", "2023.05.02 09:00:00"));
        adapter.insertModel(media("c", "2023.05.02 10:00:00"));
        List<MediaModel> rows = manager.getLibraryPhotos();
        // head, 05.02, c, b, 05.01, a: deleting a in the grid takes its row and its day's row
        adapter.removeItem(5);
        assertEquals(Arrays.asList(5, 4), removed);
        assertEquals(4, rows.size());

        // the detail pager deletes c (one row), then b: the day goes, and a new photo of that day gets a new day row
        adapter.removeAt(2);
        assertEquals(Arrays.asList(5, 4, 2), removed);
        adapter.removeAt(2);
        MediaModel d = media("d", "2023.05.02 11:00:00");
        adapter.insertModel(d);
        assertTrue(rows.get(0).isHeadView() && rows.get(1).isCategory());
        assertEquals(d, rows.get(2));
        assertEquals(Arrays.asList(d), manager.getLibraryVideos());

        // a day between two others, and an older photo of a day, keep newest-first order
        adapter.insertModel(media("f", "2023.05.04 10:00:00"));
        adapter.insertModel(media("g", "2023.05.03 10:00:00"));
        adapter.insertModel(media("h", "2023.05.04 08:00:00"));
        List<String> names = new ArrayList<>();
        for (MediaModel row : rows) names.add(row.isCategory() ? row.getFormatDate().split(" ")[0] : row.getName());
        assertEquals(Arrays.asList(null, "2023.05.04", "f", "h", "2023.05.03", "g", "2023.05.02", "d"), names);

        // the last media takes the head and day rows with it, on the camera grid and on the phone's
        int counted = removedRows;
        while (!rows.isEmpty()) adapter.removeAt(2);
        assertEquals(8, removedRows - counted);
        MediaGridAdapter<MediaModel> local = adapter(false);
        local.insertModel(media("e", "2023.05.05 10:00:00"));
        counted = removedRows;
        local.removeAt(2);
        assertEquals(3, removedRows - counted);
        assertTrue(manager.getAllMedia().isEmpty());
    }

    private MediaGridAdapter<MediaModel> adapter(boolean camera) {
        MediaGridAdapter<MediaModel> adapter = new MediaGridAdapter<>(RuntimeEnvironment.getApplication(), camera, new MediaSelectionListener() {
            public void onMediaSelected(MediaModel selected) {
            }

            public void onSelectModeChanged(boolean empty) {
            }
        });
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
                removedRows += itemCount;
            }
        });
        return adapter;
    }

    private static MediaModel media(String name, String date) {
        MediaModel m = new MediaModel();
        m.setName(name);
        m.setFileUrl("http://127.0.0.1:8080/media/" + name);
        m.setFileLocalPath("/none/" + name);
        m.setFormatDate(date);
        return m;
    }
}
