package app.editphoto;

import com.garlabex.musicvideomaker.model.MusicTrack;

import java.util.ArrayList;

/**
 * The music chosen for the slideshow; the first track plays in the preview and goes into the
 * video.
 */
public class MusicStore {
    private static final MusicStore instance = new MusicStore();
    private final ArrayList<MusicTrack> tracks = new ArrayList<>();

    public static MusicStore getInstance() {
        return instance;
    }

    public ArrayList<MusicTrack> getMusicList() {
        return tracks;
    }

    /**
     * The track at index, or null when there is none.
     */
    public MusicTrack get(int index) {
        return index < tracks.size() ? tracks.get(index) : null;
    }

    public int getCount() {
        return tracks.size();
    }

    public void add(MusicTrack track) {
        tracks.add(track);
    }

    public void clear() {
        tracks.clear();
    }
}
