/*
 * newInstance stores the photo and the listener in fields, and initViews builds a horizontal list
 * over every FilterType before it starts the previews. Each row reads its picture from previews by
 * position, so a row bound before its preview arrives shows none until notifyItemChanged rebinds
 * it. Previews are made from one small thumbnail through BackgroundFilter, while a tap runs a
 * GpuFilter on the full source.
 */
package com.soltara.filter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.musicvideomaker.fragment.BaseFragment;
import com.soltara.filter.gpu.BackgroundFilter;
import com.soltara.filter.gpu.FilterType;
import com.soltara.filter.gpu.GpuFilter;

import net.garlabex.image.video.R;

import java.util.Arrays;

import app.editphoto.RowAdapter;

/**
 * The photo editor's filter tool: a row of small previews of the photo, one per filter. A tap
 * filters the full photo and hands the result to the listener.
 */
public class PhotoFilterFragment extends BaseFragment {
    /**
     * This is the longest side, in pixels, of the thumbnail the previews are made from.
     */
    private static final int PREVIEW_SIZE = 160;

    private final FilterType[] types = FilterType.values();
    /**
     * This array is indexed like types, so one position picks both a row's filter and its preview.
     */
    private final Bitmap[] previews = new Bitmap[types.length];
    private Bitmap source;
    private OnFilterListener listener;
    private RecyclerView recycler;

    public interface OnFilterListener {
        void onBitmapFiltered(Bitmap bitmap);
    }

    public static PhotoFilterFragment newInstance(Bitmap source, OnFilterListener listener) {
        PhotoFilterFragment fragment = new PhotoFilterFragment();
        fragment.source = source;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_filter, container, false);
    }

    @Override
    public void initViews() {
        recycler = (RecyclerView) findView(R.id.rv_filter);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Each bind reads previews[position], which is null until that filter's preview has come
        // back.
        recycler.setAdapter(new RowAdapter<>(Arrays.asList(types), R.layout.item_photo_filter, (row, type, position) -> {
            ((ImageView) row.findViewById(R.id.iv_filter_preview)).setImageBitmap(previews[position]);
            ((TextView) row.findViewById(R.id.tv_filter_name)).setText(type.name());
            row.setOnClickListener(v -> applyFilter(type));
        }));
        // This runs after the adapter is set, so the preview callbacks always find recycler and
        // its adapter.
        makePreviews();
    }

    /**
     * Filters a thumbnail of the photo once per type, each on its own thread; each preview shows
     * as soon as it arrives back on the main thread.
     */
    private void makePreviews() {
        // For example, a 4000 x 3000 photo gives scale 0.04 and a 160 x 120 thumbnail. The min
        // with 1 never enlarges a smaller photo, and max(1, ...) keeps a very thin photo at least
        // 1 px wide.
        float scale = Math.min(1f, (float) PREVIEW_SIZE / Math.max(source.getWidth(), source.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        for (int i = 0; i < types.length; i++) {
            final int position = i;
            GpuFilter filter = new GpuFilter();
            filter.setFilterType(types[i]);
            // Each result goes into its own slot and refreshes only its row, so previews may
            // finish in any order.
            BackgroundFilter.applyAsync(getContext(), thumb, filter, null, null, result -> {
                previews[position] = result;
                recycler.getAdapter().notifyItemChanged(position);
            });
        }
    }

    /**
     * The GpuFilter answers once, with the filtered photo.
     */
    private void applyFilter(FilterType type) {
        // This filters the full-size source rather than the thumbnail, and a null result is
        // dropped without calling the listener.
        GpuFilter filter = new GpuFilter();
        filter.setContext(getContext());
        filter.setSourceBitmap(source);
        filter.setFilterType(type);
        filter.applyFilter(result -> {
            if (result != null && listener != null) {
                listener.onBitmapFiltered(result);
            }
        });
    }
}
