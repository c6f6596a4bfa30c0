package com.garlabex.musicvideomaker.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garlabex.musicvideomaker.model.VideoItem;

import net.garlabex.image.video.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import app.editphoto.MediaScanner;
import app.editphoto.VideoDatabase;

/**
 * The videos the app made, newest first, each to play, share or delete.
 */
public class StudioFragment extends BaseFragment {
    private List<VideoItem> videos;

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
        RecyclerView list = (RecyclerView) findViewById(R.id.recycle_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(getContext()).inflate(R.layout.item_video, parent, false);
                row.findViewById(R.id.layout_actions).setVisibility(View.VISIBLE);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                VideoItem video = videos.get(position);
                View row = holder.itemView;
                ((TextView) row.findViewById(R.id.tv_name)).setText(video.name);
                ((TextView) row.findViewById(R.id.tv_info)).setText(Formatter.formatShortFileSize(getContext(), video.size)
                        + "  " + DateFormat.getDateTimeInstance().format(new Date(video.date)));
                Glide.with(StudioFragment.this).load(video.thumbnail).into((ImageView) row.findViewById(R.id.iv_thumb));
                row.findViewById(R.id.btn_play).setOnClickListener(v -> open(Intent.ACTION_VIEW, video));
                row.findViewById(R.id.btn_share).setOnClickListener(v -> open(Intent.ACTION_SEND, video));
                row.findViewById(R.id.btn_delete).setOnClickListener(v -> {
                    VideoDatabase.getInstance(requireContext()).deleteVideo(video);
                    MediaScanner.scanFile(requireContext(), video.path);
                    videos.remove(video);
                    notifyDataSetChanged();
                    showEmpty();
                });
            }

            @Override
            public int getItemCount() {
                return videos.size();
            }
        });
        showEmpty();
    }

    private void showEmpty() {
        findViewById(R.id.tv_no_video).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Hands the video to another app to view or to send, through the app's file provider. */
    private void open(String action, VideoItem video) {
        Context context = requireContext();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(video.path));
        Intent intent = new Intent(action).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Intent.ACTION_VIEW.equals(action)) {
            intent.setDataAndType(uri, "video/*");
        } else {
            intent.setType("video/*").putExtra(Intent.EXTRA_STREAM, uri);
        }
        startActivity(Intent.createChooser(intent, null));
    }
}
