/*
 * Checks that SlideshowPlayer wraps slideshow time onto the track's length, and that it falls back
 * to the track's recorded duration when the file has no media info. Host serves both as the
 * context and as the listener, recording whether onPlaybackReady was called.
 */
package app.editphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;

import com.garlabex.musicvideomaker.model.MusicTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SlideshowPlayerTest {

    static class Host extends ContextWrapper implements SlideshowPlayer.Listener {
        boolean ready;

        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onPlaybackReady() {
            ready = true;
        }

        @Override
        public void onPlaybackHidden() {
        }
    }

    @Test
    public void slideshowTimeWrapsOnTheTracksLength() {
        // The file is registered at 28000 ms, unlike the 27000 the track records, so the test can
        // tell which length the player wraps on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/song.mp3"), new ShadowMediaPlayer.MediaInfo(28000, 0));
        Host host = new Host();
        SlideshowPlayer player = new SlideshowPlayer(host);
        player.setMusic(new MusicTrack("song", "/music/song.mp3", 0, 27000));
        // setMusic reports readiness before returning, with no looper idling needed.
        assertTrue(host.ready);
        player.seekToTime(30000);
        // This lets the seek posted to the main looper take effect before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Time 30000 wraps on the file's 28000 ms to 2000; wrapping on the recorded 27000 would
        // give 3000.
        assertEquals(2000, player.player.getCurrentPosition());
    }

    @Test
    public void anUnreadableTrackKeepsItsRecordedLength() {
        Host host = new Host();
        SlideshowPlayer player = new SlideshowPlayer(host);
        // No media info is registered for this path, unlike the first test.
        player.setMusic(new MusicTrack("gone", "/music/gone.mp3", 0, 28000));
        player.seekToTime(30000);
        // The 28000 ms recorded on the track is still reported as the duration after the seek.
        assertEquals(28000, player.getDuration());
        assertFalse(host.ready);
    }
}
