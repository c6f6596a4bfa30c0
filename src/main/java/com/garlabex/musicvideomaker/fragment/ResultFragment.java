/*
 * Shows a finished video from its file path. Glide draws a frame into the thumbnail. The play and
 * share buttons each look up the file's media store entry to get a content URI for their intent.
 * The lookup runs at every tap and matches the DATA column against the path kept in the arguments.
 */
package com.garlabex.musicvideomaker.fragment;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import net.garlabex.image.video.R;

/**
 * The made video: its picture, play in the device's player and share.
 */
public class ResultFragment extends BaseFragment {

    /**
     * Showing the video needs its path only.
     */
    public static ResultFragment newInstance(String path, int type, int draftId) {
        // Arguments survive the fragment's recreation, so initViews and videoUri read the path
        // back from them.
        Bundle args = new Bundle();
        args.putString("path", path);
        ResultFragment fragment = new ResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void initViews() {
        // Glide loads a frame of the video file at the path as the picture.
        Glide.with(this).load(requireArguments().getString("path")).into((ImageView) findView(R.id.iv_thumbnail));
        // The read grant lets the viewing app open the content URI.
        findView(R.id.btn_play).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(videoUri(), "video/mp4").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)));
        // createChooser lets the user pick which app receives the stream.
        findView(R.id.btn_share).setOnClickListener(v -> startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                .setType("video/mp4").putExtra(Intent.EXTRA_STREAM, videoUri()), getString(R.string.share_video))));
    }

    /**
     * The video's entry in the media store, where the export recorded it.
     */
    private Uri videoUri() {
        // Finds the row whose DATA equals the path. try-with-resources closes the cursor.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[]{requireArguments().getString("path")}, null)) {
            // Gives null when the cursor is null or no row matches. Otherwise it appends the first
            // row's _ID to the video collection URI.
            return cursor != null && cursor.moveToFirst()
                    ? ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)) : null;
        }
    }
}
