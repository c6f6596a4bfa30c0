/*
 * Lists every VideoTheme in a horizontal row and marks the one ThemeManager holds. A tap stores
 * the theme and its index in ThemeManager, redraws the rows, tells the host activity and restarts
 * VideoCreator with the theme's name. The marks are drawn from ThemeManager's state, so it is set
 * before the redraw.
 */
package com.garlabex.musicvideomaker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.garlabex.image.video.R;

import java.util.Arrays;

import app.editphoto.RowAdapter;
import app.editphoto.ThemeManager;
import app.editphoto.VideoCreator;
import app.editphoto.VideoTheme;

/**
 * The transition tab: the themes, the chosen one marked. Picking one makes it the theme, cancels
 * the frames made so far and starts creating them again with it.
 */
public class TransitionFragment extends BaseFragment {

    /**
     * The host activity must implement this, since onAttach casts the context to it.
     */
    public interface Listener {
        void setTransitionIndex(int index);

        void showLoaderBriefly();

        void maybeShowInterstitial(boolean force);
    }

    private Listener listener;
    private RecyclerView list;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void initViews() {
        list = (RecyclerView) findView(R.id.rv_items);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RowAdapter<>(Arrays.asList(VideoTheme.values()), R.layout.item_text, (row, theme, position) -> {
            ((TextView) row).setText(theme.name().replace('_', ' '));
            row.setSelected(theme == ThemeManager.getInstance().getSelectedTheme());
            // The row's position is used as the theme index.
            row.setOnClickListener(v -> selectTheme(position));
        }));
    }

    private void selectTheme(int index) {
        // The position is looked up in ThemeManager, so ThemeManager's order must match
        // VideoTheme.values(), which the rows were built from.
        VideoTheme theme = ThemeManager.getInstance().getTheme(index);
        ThemeManager.getInstance().setTheme(theme);
        ThemeManager.getInstance().setThemeIndex(index);
        // Redraws all rows after the store, so the mark moves to the tapped theme.
        list.getAdapter().notifyDataSetChanged();
        listener.setTransitionIndex(index);
        listener.showLoaderBriefly();
        // Restarts frame creation with the new theme's name.
        VideoCreator.restart(theme.toString());
        // false asks for the interstitial without forcing it.
        listener.maybeShowInterstitial(false);
    }
}
