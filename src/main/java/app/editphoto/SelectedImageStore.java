/*
 * Keeps the slideshow's photo list in one instance shared by every caller. getImages returns the
 * live list, so a change made through it is seen by all.
 */
package app.editphoto;

import com.garlabex.musicvideomaker.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of the slideshow, in playback order.
 */
public class SelectedImageStore {
    private static final SelectedImageStore instance = new SelectedImageStore();
    /**
     * Duplicates are allowed, so adding the same image twice plays it twice.
     */
    private final ArrayList<ImageItem> images = new ArrayList<>();

    public static SelectedImageStore getInstance() {
        return instance;
    }

    public ArrayList<ImageItem> getImages() {
        return images;
    }

    public int getCount() {
        return images.size();
    }

    public void add(ImageItem image) {
        images.add(image);
    }

    public void addAll(List<ImageItem> list) {
        images.addAll(list);
    }

    public void clear() {
        images.clear();
    }
}
