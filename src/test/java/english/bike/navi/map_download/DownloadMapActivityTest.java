/*
 * Runs DownloadMapActivity against the map site started by LocalServers, with external storage
 * mounted. The root lists one folder, a tap opens it, back returns to the root, and a tap on the
 * map file downloads it. The download must finish the activity and leave a dismissed progress
 * dialog at 100. It must also record the file name in pbnPref and write the same bytes as the
 * served resource.
 */
package english.bike.navi.map_download;

import static english.bike.navi.TestDevice.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.ListView;

import english.bike.navi.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadMapActivityTest {

    /** Folders and maps of the map site, into a folder and back, then a map downloaded. */
    @Test
    public void listsOpensGoesBackAndDownloadsMap() throws Exception {
        standin.LocalServers.start();
        // External storage is marked as mounted so the target folder under Downloads can be
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadMapActivity activity = Robolectric.buildActivity(DownloadMapActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.mapList);

        assertEquals(Arrays.asList("europe/"), nextItems(list, null));
        Adapter shown = list.getAdapter();
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("berlin.map"), nextItems(list, shown));
        shown = list.getAdapter();
        // Back inside a folder returns to the parent listing instead of closing the activity.
        activity.onBackPressed();
        assertEquals(Arrays.asList("europe/"), nextItems(list, shown));
        shown = list.getAdapter();
        list.performItemClick(null, 0, 0);
        // This call only waits for the folder listing; the map is then at position 0.
        nextItems(list, shown);
        list.performItemClick(null, 0, 0);
        // The activity finishes itself once the download is complete.
        waitFor(activity::isFinishing);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.downloading_map), shadowOf(progress).getMessage());
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals("berlin.map", activity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE)
                .getString("mapFileName", null));
        File maps = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "PlusBikeNaviE/maps");
        try (InputStream served = getClass().getResourceAsStream("/standin/maps/europe/berlin.map")) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(maps, "berlin.map").toPath()));
        }
    }

    /** Waits for the list's adapter after the one before and returns its items. */
    private static List<Object> nextItems(ListView list, Adapter before) {
        // Each listing installs a new adapter, so waiting for one other than before avoids reading
        // the list already shown. With null as before, it waits for the first listing.
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }
}
