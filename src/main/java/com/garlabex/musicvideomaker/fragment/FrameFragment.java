package com.garlabex.musicvideomaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.garlabex.image.video.R;

import java.util.ArrayList;
import java.util.List;

import app.editphoto.OverlayManager;
import app.editphoto.RowAdapter;

/**
 * The frame tab: "none" and the frames, the chosen one marked. Picking one makes it
 * OverlayManager's frame and shows it over the preview.
 */
public class FrameFragment extends BaseFragment {

    /**
     * A restart of the slideshow's frame creation, waiting in FrameCallbackHolder for the running
     * one to stop.
     */
    public interface Callback {
        void onStopped();
    }

    /**
     * Told on the main thread once the frame creation that VideoCreator.stop ended has stopped.
     */
    public interface Listener {
        void onStopped();
    }

    private RecyclerView list;

    protected int layoutId() {
        return R.layout.fragment_list;
    }

    protected int[] overlays() {
        return OverlayManager.FRAMES;
    }

    protected int selectedIndex() {
        return OverlayManager.getInstance().getFrameIndex();
    }

    protected void select(int index, EffectFragment.Listener host) {
        OverlayManager.getInstance().setFrameIndex(index);
        host.setFrameImage(OverlayManager.getInstance().getFrameResId());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId(), container, false);
    }

    @Override
    public void initViews() {
        List<Integer> resIds = new ArrayList<>();
        for (int resId : overlays()) {
            resIds.add(resId);
        }
        list = (RecyclerView) findView(R.id.rv_items);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RowAdapter<>(resIds, R.layout.item_image, (row, resId, position) -> {
            ((ImageView) row).setImageResource(resId == -1 ? R.drawable.ic_none : resId);
            row.setSelected(position == selectedIndex());
            row.setOnClickListener(v -> {
                select(position, (EffectFragment.Listener) activity);
                list.getAdapter().notifyDataSetChanged();
            });
        }));
    }
}
