/*
 * Queries the media store for each image's file path and title, newest added first, and shows them
 * in a three-column grid. Each cell's height is a third of the screen width, and Glide loads the
 * image from the path. The fragment's view is a bare RecyclerView, which initViews reaches through
 * requireView. The listener is set by newInstance and is called with the tapped cell's path and
 * title.
 */
package com.garlabex.musicvideomaker.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's photos from the media store, newest first, three a row; a tap hands the photo's
 * path and title to the listener.
 */
public class PickerFragment extends BaseFragment {
    /**
     * Grid column count, also used as the divisor for each cell's height.
     */
    private static final int COLUMNS = 3;
    /**
     * Each entry holds the file path at index 0 and the title at index 1, in the query's column
     * order.
     */
    private final List<String[]> photos = new ArrayList<>();
    private OnPickerListener listener;

    public static PickerFragment newInstance(OnPickerListener listener) {
        PickerFragment fragment = new PickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new RecyclerView(inflater.getContext());
    }

    @Override
    public void initViews() {
        // Cleared so a repeat call does not list each photo twice.
        photos.clear();
        // try-with-resources closes the cursor, and the DATE_ADDED DESC sort puts the newest
        // photos first.
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // A null cursor, which query can return, just leaves the grid empty.
            while (cursor != null && cursor.moveToNext()) {
                photos.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        }
        RecyclerView recycler = (RecyclerView) requireView();
        recycler.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getResources().getDisplayMetrics().widthPixels / COLUMNS));
                // The empty anonymous subclass is needed because ViewHolder is abstract.
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                String[] photo = photos.get(position);
                // Glide is bound to this fragment, so its loads follow the fragment's lifecycle.
                Glide.with(PickerFragment.this).load(photo[0]).into((ImageView) holder.itemView);
                // The click listener is set again on each bind, so a recycled cell reports the
                // photo it shows now.
                holder.itemView.setOnClickListener(v -> listener.onPhotoPicked(photo[0], photo[1]));
            }

            @Override
            public int getItemCount() {
                return photos.size();
            }
        });
    }

    public interface OnPickerListener {
        void onPhotoPicked(String path, String title);
    }
}
