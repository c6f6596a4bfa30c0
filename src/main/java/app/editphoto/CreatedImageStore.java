package app.editphoto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Paths of the slideshow frames rendered so far, in playback order. The renderer adds to it on
 * its thread while the preview and the encoder read it.
 */
public class CreatedImageStore {
    private static final CreatedImageStore instance = new CreatedImageStore();
    private final List<String> imagePaths = Collections.synchronizedList(new ArrayList<>());

    public static CreatedImageStore getInstance() {
        return instance;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public int getCount() {
        return imagePaths.size();
    }

    public void reset() {
        imagePaths.clear();
    }
}
