/*
 * Builds the music tab's rows from two sources: the tracks MusicStore already holds come first,
 * then each device audio file from VideoLoader whose path is not the chosen one. MusicStore's
 * first track is the shared state that decides which row is marked. A tap clears the store and
 * adds the tapped track, while remove just clears it; either one redraws every row before telling
 * the host activity. onAttach sets the listener before the views exist, so the click handlers can
 * use it.
 */
package com.garlabex.musicvideomaker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.musicvideomaker.model.MusicTrack;
import com.garlabex.musicvideomaker.model.VideoModel;

import net.garlabex.image.video.R;

import java.util.ArrayList;
import java.util.List;

import app.editphoto.MusicStore;
import app.editphoto.RowAdapter;
import app.editphoto.SlideshowPlayer;
import app.editphoto.VideoLoader;

/**
 * The music tab: the project's track (the default one for a new project) and the device's, the
 * chosen one marked. Picking one makes it MusicStore's only track; remove leaves the video silent.
 */
public class MusicFragment extends BaseFragment {

    /**
     * The host activity must implement this, because onAttach casts the context to it and any
     * other activity throws ClassCastException.
     */
    public interface Listener extends SlideshowPlayer.Listener {
        void onMusicSelected(MusicTrack track, long startTimeMs, long endTimeMs);

        void onMusicRemoved();
    }

    /**
     * Rows of the list, rebuilt on each initViews call: stored tracks first, then device audio.
     */
    private final List<MusicTrack> tracks = new ArrayList<>();
    private Listener listener;
    private RecyclerView list;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music, container, false);
    }

    @Override
    public void initViews() {
        // Clearing first keeps a repeat call from listing every track twice.
        tracks.clear();
        tracks.addAll(MusicStore.getInstance().getMusicList());
        for (VideoModel audio : VideoLoader.loadVideos(activity, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, true)) {
            // Skips the device file that is already the stored chosen track, so it is not listed
            // twice.
            if (!isChosen(audio.getPath())) {
                // Each device track runs from 0 to its full duration.
                tracks.add(new MusicTrack(audio.getName(), audio.getPath(), 0, audio.getDuration()));
            }
        }
        list = (RecyclerView) findView(R.id.rv_items);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RowAdapter<>(tracks, R.layout.item_text, (row, track, position) -> {
            ((TextView) row).setText(track.name + "  " + VideoLoader.formatDuration(track.duration));
            // A row is marked when its path equals the path of MusicStore's first track.
            row.setSelected(isChosen(track.path));
            row.setOnClickListener(v -> {
                // Clearing before adding leaves exactly one track in the store, so isChosen's
                // check of index 0 matches the tapped row.
                MusicStore.getInstance().clear();
                MusicStore.getInstance().add(track);
                // The rows themselves are unchanged; the redraw moves the mark from the old row to
                // the new one.
                list.getAdapter().notifyDataSetChanged();
                listener.onMusicSelected(track, 0, track.duration);
            });
        }));
        findView(R.id.btn_remove).setOnClickListener(v -> {
            MusicStore.getInstance().clear();
            // Every row stays listed, but none is marked, since isChosen now finds an empty store.
            list.getAdapter().notifyDataSetChanged();
            listener.onMusicRemoved();
        });
    }

    private boolean isChosen(String path) {
        // The count check comes first, so an empty store gives false instead of calling get on
        // index 0.
        return MusicStore.getInstance().getCount() > 0 && MusicStore.getInstance().get(0).path.equals(path);
    }
}
