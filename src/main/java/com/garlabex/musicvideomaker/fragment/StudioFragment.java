/*
 * Lists the videos VideoDatabase holds, each paired with a VideoModel row whose duration FileUtil
 * reads from the file. The two lists, videos and rows, are kept in step by index, so one adapter
 * position indexes both. A tap opens a dialog. Play and share hand the file to another app through
 * the file provider; delete drops the record, rescans the path and removes the row. The no-video
 * text follows videos after each build and each delete.
 */
package com.garlabex.musicvideomaker.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.musicvideomaker.model.VideoItem;
import com.garlabex.musicvideomaker.model.VideoModel;

import net.garlabex.image.video.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.editphoto.FileUtil;
import app.editphoto.MediaScanner;
import app.editphoto.VideoAdapter;
import app.editphoto.VideoDatabase;

/**
 * The videos the app made, newest first; a tap offers to play, share or delete one.
 */
public class StudioFragment extends BaseFragment implements VideoAdapter.VideoAdapterListener {
    /**
     * Records from the database, parallel to rows and in the same order.
     */
    private List<VideoItem> videos;
    /**
     * Adapter rows built from videos; an index here matches the same index in videos.
     */
    private List<VideoModel> rows;
    private VideoAdapter adapter;

    public static StudioFragment newInstance() {
        return new StudioFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_video, container, false);
    }

    @Override
    public void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.my_studio);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        videos = VideoDatabase.getInstance(requireContext()).getVideos();
        rows = new ArrayList<>();
        for (VideoItem video : videos) {
            // The duration is read from the file each time the list is built.
            rows.add(new VideoModel(video.path, video.name, FileUtil.getDuration(video.path)));
        }
        adapter = new VideoAdapter(rows, this, getContext(), false);
        RecyclerView list = (RecyclerView) findViewById(R.id.recycle_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // Shows the no-video text when the database returned no videos.
        showEmpty();
    }

    private void showEmpty() {
        findViewById(R.id.tv_no_video).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVideoClick(int position) {
        // NO_POSITION comes from a holder that is no longer bound; passing it to get would throw.
        if (position == RecyclerView.NO_POSITION) return;
        VideoItem video = videos.get(position);
        CharSequence[] actions = {getString(R.string.play_video), getString(R.string.share_video), getString(R.string.delete_video)};
        new AlertDialog.Builder(requireContext()).setTitle(video.name).setItems(actions, (dialog, which) -> {
            // Items 0 and 1 are play and share, mapped to ACTION_VIEW and ACTION_SEND. Item 2
            // falls through to delete.
            if (which < 2) {
                open(which == 0 ? Intent.ACTION_VIEW : Intent.ACTION_SEND, video);
                return;
            }
            VideoDatabase.getInstance(requireContext()).deleteVideo(video);
            // Scans the path again so the media store's entry matches the file's current state.
            MediaScanner.scanFile(requireContext(), video.path);
            // Both lists lose the same index so they stay aligned, e.g. deleting position 2 of 5
            // leaves 4 items in each.
            videos.remove(position);
            rows.remove(position);
            // notifyItemRemoved updates just the one row instead of redrawing the whole list.
            adapter.notifyItemRemoved(position);
            showEmpty();
        }).show();
    }

    /** Hands the video to another app to view or to send, through the app's file provider. */
    private void open(String action, VideoItem video) {
        Context context = requireContext();
        // The authority is the package name plus .fileprovider and must match the provider the app
        // declares, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(video.path));
        // The read grant lets the receiving app open the content URI.
        Intent intent = new Intent(action).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Intent.ACTION_VIEW.equals(action)) {
            // View sets the URI as the intent's data, while send puts it in EXTRA_STREAM.
            intent.setDataAndType(uri, "video/*");
        } else {
            intent.setType("video/*").putExtra(Intent.EXTRA_STREAM, uri);
        }
        // A null title leaves the chooser with its default title.
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Item changes and long presses do nothing here, and returning false leaves long presses
     * unhandled.
     */
    @Override
    public void onItemChanged(int position) {
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }
}
