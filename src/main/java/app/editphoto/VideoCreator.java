package app.editphoto;

import java.io.File;

/**
 * The frame and effect images of an export: the preview writes them at the video's size and
 * CreateVideoService lays them over the slideshow.
 */
public class VideoCreator {
    public static final File frameFile = new File(VideoLoader.getWorkDir(), "frame.png");
    public static final File effectFile = new File(VideoLoader.getWorkDir(), "effect.png");
}
