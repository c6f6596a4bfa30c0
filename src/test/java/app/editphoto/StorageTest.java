/*
 * Robolectric tests of the app's stores. Drafts are saved, read back field for field, updated and
 * removed through DraftDatabase. Made videos are listed and deleted through VideoDatabase together
 * with their file. The frame and effect chosen in OverlayManager decide what ThemeManager reports
 * as the export overlay or background. All three stores are reached through getInstance, so state
 * one test sets is shared, which is why the effect index is set back at the end.
 */
package app.editphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garlabex.musicvideomaker.model.Draft;
import com.garlabex.musicvideomaker.model.VideoItem;
import com.google.gson.Gson;

import net.garlabex.image.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void draftIsReadBackWholeNewestFirstAndDeleted() {
        DraftDatabase drafts = DraftDatabase.getInstance(context);
        long now = System.currentTimeMillis();
        // The two drafts differ in every value passed, and the second is saved 1000 ms later, so a
        // newest-first listing must put draft ahead of older.
        Draft older = new Draft(1, 4, "/m/a.mp3", 2, now, 3, "/p/1.jpg", "[\"/p/1.jpg\"]", "a", 90, 28000L);
        Draft draft = new Draft(5, 7, "/m/song.mp3", 3, now + 1000, 2, "/p/2.jpg", "[\"/p/2.jpg\",\"/p/3.jpg\"]",
                "song", 128, 61000L);
        // insertDraft returns a long row id; it is stored in the int id so the JSON comparisons
        // below also cover the id the database gave.
        older.id = (int) drafts.insertDraft(older);
        draft.id = (int) drafts.insertDraft(draft);
        Gson gson = new Gson();
        // Comparing Gson JSON checks every serialized field at once without relying on
        // Draft.equals.
        assertEquals(gson.toJson(draft), gson.toJson(drafts.getDraft(draft.id)));
        // Home shows the thumbnail of the first draft listed: the one saved last.
        assertEquals(draft.id, DraftDatabase.getInstance(context).getDrafts().get(0).id);

        // Two fields change before the update; the next asserts check that the edit comes back and
        // that the other row is left as it was.
        draft.effectAlpha = 40;
        draft.imagesJson = "[]";
        drafts.updateDraft(draft);
        assertEquals(gson.toJson(draft), gson.toJson(drafts.getDraft(draft.id)));
        assertEquals(gson.toJson(older), gson.toJson(drafts.getDraft(older.id)));

        // After deletion getDraft is expected to give null rather than throw.
        drafts.deleteDraft(draft.id);
        assertNull(drafts.getDraft(draft.id));
    }

    @Test
    public void madeVideoIsListedNewestFirstAndDeletedWithItsFile() throws Exception {
        // A real file under the output directory, named by newFileName, gives deleteVideo
        // something to remove; createNewFile returning true also shows the name was free.
        File file = new File(VideoLoader.getOutputDir(), VideoLoader.newFileName() + ".mp4");
        assertTrue(file.createNewFile());
        // Its last value, now plus 5000 ms, is larger than the 1 given to the old entry, so the
        // newest-first list must hold it at index 0.
        VideoItem video = new VideoItem(file.getPath(), "made", "/t/made.jpg", 1234L, System.currentTimeMillis() + 5000);
        // format is set after construction, so the JSON comparison also checks that this field is
        // stored and read back.
        video.format = "mp4";
        VideoDatabase.getInstance(context).addVideo(new VideoItem("/v/old.mp4", "old", null, 1L, 1L));
        VideoDatabase.getInstance(context).addVideo(video);

        List<VideoItem> videos = VideoDatabase.getInstance(context).getVideos();
        assertEquals(new Gson().toJson(video), new Gson().toJson(videos.get(0)));

        // Deleting must remove the file on disk as well as the row; the loop checks that no
        // remaining entry still has its path.
        VideoDatabase.getInstance(context).deleteVideo(videos.get(0));
        assertFalse(file.exists());
        for (VideoItem left : VideoDatabase.getInstance(context).getVideos()) {
            assertFalse(left.path.equals(file.getPath()));
        }
    }

    @Test
    public void exportOverlaysFollowTheFrameAndEffectChosen() {
        OverlayManager overlays = OverlayManager.getInstance();
        ThemeManager themes = ThemeManager.getInstance();
        // Frame 2 with effect 0 must yield an overlay, frame_2, and no background.
        overlays.setFrameIndex(2);
        overlays.setEffectIndex(0);
        assertTrue(themes.hasOverlay());
        assertEquals(R.drawable.frame_2, themes.getOverlayResId());
        assertFalse(themes.hasBackground());
        // The reverse choice, frame 0 with effect 3, yields no overlay and effect_3 as the
        // background.
        overlays.setFrameIndex(0);
        overlays.setEffectIndex(3);
        assertFalse(themes.hasOverlay());
        assertEquals(R.drawable.effect_3, themes.getBackgroundResId());
        // The effect is reset because the OverlayManager singleton outlives this test.
        overlays.setEffectIndex(0);
    }
}
