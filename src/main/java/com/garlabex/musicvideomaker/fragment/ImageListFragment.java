package com.garlabex.musicvideomaker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garlabex.musicvideomaker.activity.BaseActivity;
import com.garlabex.musicvideomaker.model.ImageItem;

import net.garlabex.image.video.R;

import java.util.ArrayList;
import java.util.List;

import app.editphoto.RowAdapter;
import app.editphoto.SelectedImageStore;

/**
 * The edit-photo tab: the slideshow's photos in order, with two blank entries at each end so the
 * first and last can scroll to the middle. Dragging reorders them and a tap marks one; add puts
 * photos in before the marked one (the first when none is), edit opens it in the photo editor.
 */
public class ImageListFragment extends BaseFragment {

    public interface Listener {
        /**
         * images holds the padding entries: two blank ones before the photos and two after.
         */
        void onImagesReordered(List<ImageItem> images);

        void onEditRequested(int imageIndex);
    }

    private static final int PADDING = 2;
    final List<ImageItem> entries = new ArrayList<>();
    private Listener listener;
    private RecyclerView list;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_list, container, false);
    }

    @Override
    public void initViews() {
        list = (RecyclerView) findView(R.id.rv_items);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RowAdapter<>(entries, R.layout.item_image, (row, entry, position) -> {
            Glide.with(this).load(entry.path).into((ImageView) row);
            row.setSelected(entry.selected);
            row.setOnClickListener(entry.path == null ? null : v -> {
                for (ImageItem image : entries) {
                    image.selected = image == entry;
                }
                list.getAdapter().notifyDataSetChanged();
            });
        }));
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView view, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                return move(from.getAdapterPosition(), to.getAdapterPosition());
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            }
        }).attachToRecyclerView(list);
        findView(R.id.btn_add).setOnClickListener(v -> listener.onEditRequested(markedIndex() + 1));
        findView(R.id.btn_edit).setOnClickListener(v -> ((BaseActivity) activity).addFragment(GalleryFragment.newInstance(
                entries.get(markedIndex() + PADDING), () -> {
                    list.getAdapter().notifyDataSetChanged();
                    listener.onImagesReordered(new ArrayList<>(entries));
                }), R.id.view_add_fragment_edit, 0));
        updateImages(SelectedImageStore.getInstance().getImages());
    }

    public void updateImages(List<ImageItem> images) {
        entries.clear();
        entries.addAll(images);
        for (int i = 0; i < PADDING; i++) {
            entries.add(0, new ImageItem());
            entries.add(new ImageItem());
        }
        if (list != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Moves a photo one place and hands the new order on; the padding entries stay where they are.
     */
    boolean move(int from, int to) {
        if (to < PADDING || to >= entries.size() - PADDING) {
            return false;
        }
        entries.add(to, entries.remove(from));
        list.getAdapter().notifyItemMoved(from, to);
        listener.onImagesReordered(new ArrayList<>(entries));
        return true;
    }

    private int markedIndex() {
        for (int i = PADDING; i < entries.size() - PADDING; i++) {
            if (entries.get(i).selected) {
                return i - PADDING;
            }
        }
        return 0;
    }
}
