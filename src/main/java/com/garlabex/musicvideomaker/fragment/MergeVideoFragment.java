/*
 * Loads the device's videos into a selectable list and enables a toolbar merge action once two or
 * more are chosen. Merge builds an ffmpeg argument list: one input per video, then a filter graph
 * that normalises each picture and supplies silence for silent clips, then a concat of all of
 * them. The list and the summed duration go to TrimVideoFragment.saveVideo.
 */
package com.garlabex.musicvideomaker.fragment;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.musicvideomaker.model.VideoModel;

import net.garlabex.image.video.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.editphoto.FileUtil;
import app.editphoto.VideoAdapter;
import app.editphoto.VideoLoader;

/**
 * Lists the device's videos; the user picks two or more in order and merges them into one MP4,
 * each scaled into a 1280x720 frame at 30 frames a second.
 */
public class MergeVideoFragment extends BaseFragment implements VideoAdapter.VideoAdapterListener {
    private VideoAdapter adapter;
    private MenuItem mergeItem;

    public static MergeVideoFragment newInstance() {
        return new MergeVideoFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_video, container, false);
    }

    @Override
    public void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.merge_videos);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Starts disabled; onItemChanged turns it on once the adapter holds at least two selected
        // videos.
        mergeItem = toolbar.getMenu().add(R.string.merge_videos).setEnabled(false);
        mergeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mergeItem.setOnMenuItemClickListener(item -> {
            merge();
            return true;
        });
        List<VideoModel> videos = VideoLoader.loadVideos(requireContext(), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, false);
        // The empty-state text shows only when no video was found.
        findViewById(R.id.tv_no_video).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        adapter = new VideoAdapter(videos, this, getContext(), true);
        RecyclerView list = (RecyclerView) findViewById(R.id.recycle_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
    }

    private void merge() {
        // Inputs are numbered in the order getSelected returns, and the concat keeps that order.
        List<VideoModel> picked = adapter.getSelected();
        List<String> command = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        StringBuilder streams = new StringBuilder();
        long duration = 0;
        for (int i = 0; i < picked.size(); i++) {
            Collections.addAll(command, "-i", picked.get(i).getPath());
            // Each picture is resampled to 30 fps, shrunk to fit 1280x720 keeping its aspect,
            // centred on padding and given square pixels, so concat gets matching streams; a
            // 640x480 clip becomes 960x720 with 160 pixels of padding on each side.
            filter.append('[').append(i).append(":v]fps=30,scale=1280:720:force_original_aspect_ratio=decrease,")
                    .append("pad=1280:720:(ow-iw)/2:(oh-ih)/2,setsar=1[v").append(i).append("];");
            String audio = "[" + i + ":a]";
            // The media framework tells whether the video holds sound; one without gets silence.
            if (FileUtil.getMetadata(picked.get(i).getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == null) {
                // For a silent clip, a null audio source labelled [aN], lasting the clip's
                // duration in seconds, stands in for its audio; a 4500 ms clip gives d=4.5.
                audio = "[a" + i + "]";
                filter.append("anullsrc=d=").append(picked.get(i).getDuration() / 1000f).append(audio).append(';');
            }
            // Pairs each video label with its audio label in input order, as concat expects.
            streams.append("[v").append(i).append(']').append(audio);
            // Sum of the durations in milliseconds, the length of the merged result, handed to
            // saveVideo.
            duration += picked.get(i).getDuration();
        }
        // For three videos with a silent second one, the tail reads
        // [v0][0:a][v1][a1][v2][2:a]concat=n=3:v=1:a=1[v][a].
        filter.append(streams).append("concat=n=").append(picked.size()).append(":v=1:a=1[v][a]");
        // Maps the two concat outputs as the only streams of the output file.
        Collections.addAll(command, "-filter_complex", filter.toString(), "-map", "[v]", "-map", "[a]");
        TrimVideoFragment.saveVideo(this, command, duration);
    }

    @Override
    public void onItemChanged(int position) {
        // Checked again on every selection change, so dropping below two disables merging again.
        mergeItem.setEnabled(adapter.getSelected().size() >= 2);
    }

    @Override
    public void onVideoClick(int position) {
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }
}
