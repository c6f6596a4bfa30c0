package app.editphoto;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.garlabex.musicvideomaker.model.MusicTrack;

/**
 * The music under the preview, looping over the track. The context given is told when a track is
 * ready and when another app takes the sound away, which pauses it.
 */
public class SlideshowPlayer implements AudioManager.OnAudioFocusChangeListener {

    public interface Listener {
        void onPlaybackReady();

        void onPlaybackHidden();
    }

    final MediaPlayer player = new MediaPlayer();
    private final AudioManager audioManager;
    private final Listener listener;
    private boolean prepared;
    private int duration;

    public SlideshowPlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        listener = (Listener) context;
    }

    /**
     * Loads the track; one that cannot be read stays silent, its recorded length kept.
     */
    public void setMusic(MusicTrack track) {
        stop();
        duration = (int) track.duration;
        try {
            player.setDataSource(track.path);
            player.prepare();
            player.setLooping(true);
            duration = player.getDuration();
            prepared = true;
            listener.onPlaybackReady();
        } catch (Exception e) {
            LogUtil.log("music not loaded: " + e);
            player.reset();
        }
    }

    public void play() {
        if (prepared && !player.isPlaying()) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            player.start();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Unloads the track; setMusic loads one again.
     */
    public void stop() {
        prepared = false;
        player.reset();
        audioManager.abandonAudioFocus(this);
    }

    public void seekTo(int timeMs) {
        if (prepared) {
            player.seekTo(timeMs);
        }
    }

    /**
     * Goes to a time of the slideshow, which wraps on the track's length: 30 s of a 28 s track is
     * 2 s into it.
     */
    public void seekToTime(long timeMs) {
        seekTo((int) (timeMs % duration));
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange < 0) {
            pause();
            listener.onPlaybackHidden();
        }
    }
}
