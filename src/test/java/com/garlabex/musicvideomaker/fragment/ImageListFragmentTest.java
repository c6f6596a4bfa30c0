/*
 * A Robolectric test seeds the shared SelectedImageStore with three paths and hosts
 * ImageListFragment in an activity that records the fragment's listener calls as strings. It then
 * checks which moves the fragment refuses and what the add button reports. The fragment's entries
 * surround the photos with two empty padding entries at each end.
 */
package com.garlabex.musicvideomaker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.appcompat.app.AppCompatActivity;

import com.garlabex.musicvideomaker.model.ImageItem;

import net.garlabex.image.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.editphoto.SelectedImageStore;

@RunWith(RobolectricTestRunner.class)
public class ImageListFragmentTest {

    /**
     * Records each reorder as the list of paths, with nulls for padding entries, and each edit
     * request as "edit" plus the index.
     */
    public static class Host extends AppCompatActivity implements ImageListFragment.Listener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onImagesReordered(List<ImageItem> images) {
            List<String> paths = new ArrayList<>();
            for (ImageItem image : images) {
                paths.add(image.path);
            }
            calls.add(paths.toString());
        }

        @Override
        public void onEditRequested(int imageIndex) {
            calls.add("edit " + imageIndex);
        }
    }

    @Test
    public void photosMoveBetweenThePaddingEntriesAndAddGoesBeforeTheMarkedOne() {
        // The store is a singleton, so it is emptied first to keep entries left by other tests out
        // of the list.
        SelectedImageStore.getInstance().clear();
        for (String path : new String[]{"a", "b", "c"}) {
            ImageItem image = new ImageItem();
            image.path = path;
            SelectedImageStore.getInstance().add(image);
        }
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        // Set before setup so the activity is created with this theme.
        controller.get().setTheme(R.style.AppTheme);
        Host host = controller.setup().get();
        ImageListFragment fragment = new ImageListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Photos sit at entries 2 to 4. Moving entry 2 onto 1 or entry 4 onto 5 would put a photo
        // on a padding entry and is refused.
        assertFalse(fragment.move(2, 1));
        assertFalse(fragment.move(4, 5));
        // Swaps the first two photos, giving b, a, c; entry 4, which holds c, is then marked.
        fragment.move(2, 3);
        fragment.entries.get(4).selected = true;
        fragment.findView(R.id.btn_add).performClick();
        // PreviewActivity drops two entries at each end, and inserts at the place less one.
        assertEquals("[[null, null, b, a, c, null, null], edit 3]", host.calls.toString());
    }
}
