package com.garlabex.musicvideomaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.editphoto.BitmapUtils;

import net.garlabex.image.video.R;

import java.util.List;

/**
 * The images of one sticker group. A tap hands the image's asset path to the listener and returns
 * to the screen below.
 */
public class StickerListFragment extends BaseFragment {

    private List<String> paths;
    private OnStickerListener listener;

    public static StickerListFragment newInstance(List<String> paths, OnStickerListener listener) {
        StickerListFragment fragment = new StickerListFragment();
        fragment.paths = paths;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_row, container, false);
    }

    @Override
    public void initViews() {
        showImages((LinearLayout) findView(R.id.layout_row), paths, v -> {
            listener.onStickerSelected(paths.get((int) v.getTag()));
            onBackPressed();
        });
    }

    /** Fills row with the asset images at paths, each tagged with its index and tapped to onClick. */
    public static void showImages(LinearLayout row, List<String> paths, View.OnClickListener onClick) {
        int size = (int) (56 * row.getResources().getDisplayMetrics().density);
        for (int i = 0; i < paths.size(); i++) {
            ImageView image = new ImageView(row.getContext());
            image.setImageBitmap(BitmapUtils.loadFromAsset(row.getResources(), paths.get(i)));
            image.setPadding(size / 8, size / 8, size / 8, size / 8);
            image.setTag(i);
            image.setOnClickListener(onClick);
            row.addView(image, new LinearLayout.LayoutParams(size, size));
        }
    }

    public interface OnStickerListener {
        void onStickerSelected(String imageUrl);
    }
}
