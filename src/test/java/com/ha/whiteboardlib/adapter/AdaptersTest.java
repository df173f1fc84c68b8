/*
 * Renders each whiteboard adapter's rows through getView and checks what they show: background
 * swatches, the image-folder list with its "all" summary row, the image grid with its camera cell
 * and selection marks, and the numbered sketch grid with its add cell. Images are real small PNG
 * files in the cache directory so Picasso can decode and resize them, and picassoBitmap waits for
 * that asynchronous load by idling the main looper. Drawables set from resources are identified by
 * the resource id Robolectric recorded for them.
 */
package com.ha.whiteboardlib.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ha.whiteboardlib.R;
import com.ha.whiteboardlib.model.FolderItem;
import com.ha.whiteboardlib.model.ImageItem;
import com.ha.whiteboardlib.model.SketchItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ImageItem image(String name) throws Exception {
        // Writes a 40x30 PNG so Picasso has a real file to decode; the second ImageItem argument
        // is "sdcard" throughout.
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new ImageItem(f.getPath(), "sdcard");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int resOf(Drawable d) {
        // Robolectric records the resource id a drawable was loaded from, which lets a test tell
        // two drawables apart without comparing pixels.
        return shadowOf(d).getCreatedFromResId();
    }

    /** Idles the main looper until Picasso has put a bitmap of the given width into the view. */
    private static Bitmap picassoBitmap(ImageView v, int width) throws InterruptedException {
        // Runs up to 300 passes of 50 ms looper time plus a 10 ms sleep, so Picasso's background
        // decode can finish and post its result; matching on width skips any other drawable still
        // in the view.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Drawable d = v.getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width) {
                return ((BitmapDrawable) d).getBitmap();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Picasso delivered nothing of width " + width);
    }

    @Test
    public void backgroundAdapterFillsColoursOrDrawables() {
        List<Integer> colors = Arrays.asList(android.R.color.holo_blue_light, android.R.color.holo_red_light);
        BackgroundAdapter color = new BackgroundAdapter(app, colors, "color");
        View row = color.getView(0, null, null);
        // The color adapter resolves the resource id to a color value, so the background compares
        // equal to app.getColor of the same id.
        assertEquals(app.getColor(android.R.color.holo_blue_light), ((ColorDrawable) row.getBackground()).getColor());
        // A passed-in row is reused and refilled rather than replaced.
        assertSame(row, color.getView(1, row, null));
        assertEquals(app.getColor(android.R.color.holo_red_light), ((ColorDrawable) row.getBackground()).getColor());

        BackgroundAdapter img = new BackgroundAdapter(app, Arrays.asList(R.drawable.default_error), "img");
        // In img mode the list holds drawable ids, and the background is created from that
        // resource.
        assertEquals(R.drawable.default_error, resOf(img.getView(0, null, null).getBackground()));
    }

    @Test
    public void folderAdapterShowsSummaryAndFoldersInEachMode() throws Exception {
        ImageItem a = image("a.png"), b = image("b.png"), c = image("c.png");
        List<FolderItem> folders = new ArrayList<>(Arrays.asList(
                new FolderItem("one", "/sdcard/one", a, Arrays.asList(a, b)),
                new FolderItem("two", "/sdcard/two", c, Arrays.asList(c))));
        String unit = app.getString(R.string.photo_unit);
        int cover = app.getResources().getDimensionPixelSize(R.dimen.folder_cover_size);
        // Mode 3 keeps the count at the folder count, renders the summary at position 1 and starts
        // the folders at 0; modes 2 and 0 put the summary first and add one to the count, so 2
        // folders give 3.
        for (int mode : new int[] {2, 3, 0}) {
            FolderAdapter adapter = new FolderAdapter(app, mode);
            adapter.setFolders(folders);
            int summary = mode == 3 ? 1 : 0, first = mode == 3 ? 0 : 1;
            assertEquals(mode == 3 ? 2 : 3, adapter.getCount());
            View row = adapter.getView(summary, null, null);
            assertEquals(app.getString(R.string.folder_all), text(row, R.id.name));
            assertEquals("/sdcard", text(row, R.id.path));
            // The summary's size adds up every folder's images, 2 + 1 = 3, before the unit string.
            assertEquals("3" + unit, text(row, R.id.size));
            // The indicator marks the selected position, which starts at 0 whichever row sits
            // there.
            assertEquals(summary == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.indicator).getVisibility());
            // Covers are resized to the folder_cover_size dimension, so the delivered bitmap's
            // height equals that pixel size rather than the 30 px source.
            assertEquals(cover, picassoBitmap((ImageView) row.findViewById(R.id.cover), cover).getHeight());
            row = adapter.getView(first, null, null);
            assertEquals("one", text(row, R.id.name));
            assertEquals("/sdcard/one", text(row, R.id.path));
            assertEquals("2" + unit, text(row, R.id.size));
            assertEquals(first == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.indicator).getVisibility());
            assertEquals(cover, picassoBitmap((ImageView) row.findViewById(R.id.cover), cover).getHeight());
        }
        // No images: "*"; no cover: the error drawable; the moved selection follows.
        FolderAdapter adapter = new FolderAdapter(app, 3);
        adapter.setFolders(Arrays.asList(new FolderItem("empty", "/sdcard/empty", null, null)));
        adapter.setSelectedIndex(0);
        View row = adapter.getView(0, null, null);
        // A folder with null images shows "*" in place of a count, and a null cover gives the
        // error drawable without any wait on Picasso.
        assertEquals("*" + unit, text(row, R.id.size));
        assertEquals(R.drawable.default_error, resOf(((ImageView) row.findViewById(R.id.cover)).getDrawable()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.indicator).getVisibility());

        // The summary row counts a folder with no image list as none and, if the first folder has
        // no cover, shows the error drawable.
        adapter = new FolderAdapter(app, 2);
        adapter.setFolders(Arrays.asList(new FolderItem("empty", "/sdcard/empty", null, null), folders.get(0)));
        row = adapter.getView(0, null, null);
        assertEquals("2" + unit, text(row, R.id.size));
        assertEquals(R.drawable.default_error, resOf(((ImageView) row.findViewById(R.id.cover)).getDrawable()));
    }

    @Test
    public void imageGridAdapterShowsCameraSelectionAndToggles() throws Exception {
        ImageItem a = image("ga.png"), b = image("gb.png");
        // Camera on and three columns, so position 0 is the camera cell and the two images follow
        // at 1 and 2.
        ImageGridAdapter adapter = new ImageGridAdapter(app, true, 3, 0);
        adapter.setImages(new ArrayList<>(Arrays.asList(a, b)));
        // The selected path is given in upper case and still marks a, so paths match regardless of
        // case.
        adapter.selectPaths(new ArrayList<>(Arrays.asList(a.path.toUpperCase())));
        assertEquals(3, adapter.getCount());
        // The camera cell has no image view, which tells it apart from an image cell.
        assertNull(adapter.getView(0, null, null).findViewById(R.id.image));

        View rowA = adapter.getView(1, null, null), rowB = adapter.getView(2, null, null);
        assertEquals(R.drawable.btn_selected, resOf(((ImageView) rowA.findViewById(R.id.checkmark)).getDrawable()));
        assertEquals(View.VISIBLE, rowA.findViewById(R.id.mask).getVisibility());
        assertEquals(R.drawable.btn_unselected, resOf(((ImageView) rowB.findViewById(R.id.checkmark)).getDrawable()));
        assertEquals(View.GONE, rowB.findViewById(R.id.mask).getVisibility());
        // Grid cells are square, each a third of the screen width, and the thumbnail is loaded at
        // that size.
        int side = app.getResources().getDisplayMetrics().widthPixels / 3;
        assertEquals(side, picassoBitmap((ImageView) rowA.findViewById(R.id.image), side).getHeight());

        // An equal item (same path) toggles the selected one off; the other toggles on.
        adapter.toggleSelection(new ImageItem(a.path, "sdcard"));
        adapter.toggleSelection(b);
        // Rebinding the same rows shows the toggled state on the existing views.
        adapter.getView(1, rowA, null);
        adapter.getView(2, rowB, null);
        assertEquals(R.drawable.btn_unselected, resOf(((ImageView) rowA.findViewById(R.id.checkmark)).getDrawable()));
        assertEquals(View.GONE, rowA.findViewById(R.id.mask).getVisibility());
        assertEquals(R.drawable.btn_selected, resOf(((ImageView) rowB.findViewById(R.id.checkmark)).getDrawable()));

        adapter.setShowCheckbox(false);
        adapter.setShowCamera(false);
        // Without the camera, position 0 is image a itself, and with checkboxes off its checkmark
        // is GONE.
        assertEquals(View.GONE, adapter.getView(0, rowA, null).findViewById(R.id.checkmark).getVisibility());
        assertSame(a, adapter.getItem(0));
    }

    @Test
    public void sketchAdapterNumbersDeletesAndLimitsAdding() {
        final List<String> calls = new ArrayList<>();
        SketchAdapter.SketchListener listener = new SketchAdapter.SketchListener() {
            public void onItemClick(int position) { calls.add("item" + position); }
            public void onAddClick() { calls.add("add"); }
            public void onDeleteClick(int position) { calls.add("delete" + position); }
        };
        Bitmap thumb = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        List<SketchItem> items = new ArrayList<>(Arrays.asList(new SketchItem(thumb)));
        SketchAdapter adapter = new SketchAdapter(app, items, listener);
        View row = adapter.getView(0, null, null);
        // Numbers are shown from 1, so position 0 reads 1.
        assertEquals("1", text(row, R.id.grid_number));
        // With a single sketch its delete button is hidden; once there are two, the second one's
        // delete button is shown.
        assertEquals(View.GONE, row.findViewById(R.id.grid_delete).getVisibility());
        assertSame(thumb, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.grid_sketch)).getDrawable()).getBitmap());

        items.add(new SketchItem(thumb));
        row = adapter.getView(1, null, null);
        assertEquals("2", text(row, R.id.grid_number));
        assertEquals(View.VISIBLE, row.findViewById(R.id.grid_delete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.grid_add).getVisibility());
        // Clicks on the sketch area and on delete both report the row's position, 1, to the
        // listener.
        row.findViewById(R.id.grid_sketch_lay).performClick();
        row.findViewById(R.id.grid_delete).performClick();
        // Measured 160 px wide, the row takes the screen's shape: 160 / (320 / 470) = 235.
        row.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        adapter.getView(1, row, null);
        assertEquals(235, row.findViewById(R.id.grid_sketch_root_view).getLayoutParams().height);

        // The position just past the last sketch is the add cell, with the sketch area hidden.
        View add = adapter.getView(2, null, null);
        assertEquals(View.GONE, add.findViewById(R.id.grid_sketch_lay).getVisibility());
        add.findViewById(R.id.grid_add).performClick();
        assertEquals(Arrays.asList("item1", "delete1", "add"), calls);

        while (items.size() < 10) {
            items.add(new SketchItem(thumb));
        }
        add = adapter.getView(10, null, null);
        // At 10 sketches the add click reaches no listener and shows the count alert toast
        // instead, so calls stays at 3.
        add.findViewById(R.id.grid_add).performClick();
        assertEquals(3, calls.size());
        assertEquals(app.getString(R.string.sketch_count_alert), ShadowToast.getTextOfLatestToast());
    }
}
