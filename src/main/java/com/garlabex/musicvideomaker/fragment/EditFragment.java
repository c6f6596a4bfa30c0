/*
 * Loads the device's image files once and shows them in a three-column grid. The tapped ones go
 * into chosen in tap order, and a second tap removes one. The count shown adds the project's
 * existing photos, from the arguments, to those chosen. Next either hands the choice to the host
 * activity, as a Listener, for insertion at the argument index, or, when the index is below zero,
 * fills SelectedImageStore and starts PreviewActivity.
 */
package com.garlabex.musicvideomaker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garlabex.musicvideomaker.activity.PreviewActivity;
import com.garlabex.musicvideomaker.model.ImageItem;
import com.garlabex.musicvideomaker.model.VideoModel;

import net.garlabex.image.video.R;

import java.util.ArrayList;
import java.util.List;

import app.editphoto.RowAdapter;
import app.editphoto.SelectedImageStore;
import app.editphoto.VideoLoader;

/**
 * Photo selection: the device's photos, newest first, taken in the order they are tapped. Next
 * makes a new project of three or more (index -1) and opens the preview, or, from the preview's
 * edit tab, puts them in at the place index.
 */
public class EditFragment extends BaseFragment {

    /**
     * Implemented by the host activity; next casts the activity to it whenever the index is zero
     * or more.
     */
    public interface Listener {
        void onImagesAdded(List<ImageItem> images, int position);
    }

    /**
     * Least number of photos for a new project; an insertion at an index has no minimum.
     */
    private static final int MIN_IMAGES = 3;
    /**
     * Filled only on the first initViews, so when the view is created again the list and the
     * choice are kept.
     */
    private final List<ImageItem> photos = new ArrayList<>();
    /**
     * The tap order kept here is the order in which the photos are passed on.
     */
    private final List<ImageItem> chosen = new ArrayList<>();

    /**
     * count is how many photos the project holds already.
     */
    public static EditFragment newInstance(int index, int type, int count) {
        // The values go in the arguments, so showCount and next read them back through
        // requireArguments.
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("count", count);
        EditFragment fragment = new EditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void initViews() {
        if (photos.isEmpty()) {
            // Each loaded file becomes an ImageItem holding its path and name.
            for (VideoModel file : VideoLoader.loadVideos(activity, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, false)) {
                ImageItem photo = new ImageItem();
                photo.path = file.getPath();
                photo.title = file.getName();
                photos.add(photo);
            }
        }
        RecyclerView grid = (RecyclerView) findView(R.id.rv_items);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(new RowAdapter<>(photos, R.layout.item_image, (row, photo, position) -> {
            Glide.with(this).load(photo.path).into((ImageView) row);
            // The row's mark is set from chosen each time it is bound, so recycled rows never keep
            // an old selection.
            row.setSelected(chosen.contains(photo));
            row.setOnClickListener(v -> {
                // remove returns false when the photo was not chosen, and it is then added at the
                // end; a chosen photo is removed, and the later ones shift up.
                if (!chosen.remove(photo)) {
                    chosen.add(photo);
                }
                // Rebinds only this row, so its selected state follows chosen.
                grid.getAdapter().notifyItemChanged(position);
                showCount();
            });
        }));
        findView(R.id.btn_next).setOnClickListener(v -> next());
        showCount();
    }

    private void showCount() {
        // With a count of 5 in the arguments and 2 chosen, the label shows 7.
        int count = requireArguments().getInt("count") + chosen.size();
        ((TextView) findView(R.id.tv_count)).setText(getString(R.string.photos_count, count));
    }

    private void next() {
        int index = requireArguments().getInt("index");
        // A non-negative index means an insertion into an existing project, so the minimum is not
        // checked; a copy of chosen is passed so later taps here do not change it.
        if (index >= 0) {
            ((Listener) activity).onImagesAdded(new ArrayList<>(chosen), index);
            onBackPressed();
        } else if (chosen.size() < MIN_IMAGES) {
            Toast.makeText(activity, getString(R.string.msg_missing_images, MIN_IMAGES), Toast.LENGTH_SHORT).show();
        } else {
            // The store is cleared first, so the new project holds only this choice.
            SelectedImageStore.getInstance().clear();
            SelectedImageStore.getInstance().addAll(chosen);
            // Pops this screen off the host's back stack before the preview starts.
            onBackPressed();
            startActivity(new Intent(activity, PreviewActivity.class));
        }
    }
}
