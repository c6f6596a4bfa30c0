/*
 * Robolectric tests of VideoLoader: device videos listed through the media store with their
 * durations, searched by name, looked up by path, and output names picked so they do not clash
 * with files on disk. Clips are encoded for real by the machine's ffmpeg through AppHost.run, so
 * ffmpeg must be on the path. The media content provider must be registered before loadVideos
 * runs.
 */
package app.editphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.garlabex.musicvideomaker.AppHost;
import com.garlabex.musicvideomaker.model.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Encodes a blue 64x36 clip of the given length from the lavfi colour source; -y overwrites a
     * leftover file, and run fails the test if ffmpeg exits non-zero.
     */
    private static File video(File dir, String name, int seconds) throws Exception {
        File file = new File(dir, name);
        dir.mkdirs();
        AppHost.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "color=c=blue:s=64x36:d=" + seconds, "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    @Test
    public void deviceVideosAreListedWithDurationsAndSearchedByName() throws Exception {
        // loadVideos queries this provider, so it is registered before any clip is listed.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        File trip = video(movies, "Holiday Trip.mp4", 1);
        File older = video(new File(Environment.getExternalStorageDirectory(), "DCIM"), "birthday.mp4", 2);
        // Moving birthday.mp4 an hour back fixes the expected order: Holiday Trip first, birthday
        // second.
        older.setLastModified(older.lastModified() - 3600_000);
        // The clip in the work directory and the jpg in Movies are decoys; the expected count of 2
        // means both are left out.
        video(new File(VideoLoader.getWorkDir()), "frames.mp4", 1);
        new File(movies, "cover.jpg").createNewFile();

        List<VideoModel> videos = VideoLoader.loadVideos(context, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, false);
        assertEquals(2, videos.size());
        assertEquals(trip.getPath(), videos.get(0).getPath());
        // Durations are checked to within 100 ms, since they come from the encoded files.
        assertEquals(1000, videos.get(0).getDuration(), 100);
        assertEquals(2000, videos.get(1).getDuration(), 100);

        // The query has spaces and capitals, yet one match is expected; an empty query must return
        // all videos.
        List<VideoModel> found = VideoLoader.search(videos, " TRIP ");
        assertEquals(1, found.size());
        assertEquals("Holiday Trip.mp4", found.get(0).getName());
        assertEquals(2, VideoLoader.search(videos, "").size());

        assertEquals(2000, VideoLoader.getVideoModel(context, videos.get(1).getPath()).getDuration(), 100);
        // An unknown path gives a model with an empty path, not null.
        assertEquals("", VideoLoader.getVideoModel(context, "/nowhere/x.mp4").getPath());
    }

    @Test
    public void newVideoNameIsNotOneAlreadyMade() throws Exception {
        // Creating a file with the first name must push newFileName to a different name that is
        // not yet on disk.
        String first = VideoLoader.newFileName();
        new File(VideoLoader.getOutputDir(), first + ".mp4").createNewFile();
        String second = VideoLoader.newFileName();
        assertNotEquals(first, second);
        assertFalse(new File(VideoLoader.getOutputDir(), second + ".mp4").exists());
    }
}
