/*
 * Shows a seek bar from 0 to 255 for opacity and reports only the user's drags to an
 * OpacityListener. The starting value and the listener come from chained setters called before the
 * views are set up. initViews then binds the bar and applies its range, starting progress and
 * change listener.
 */
package com.garlabex.musicvideomaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import net.garlabex.image.video.R;

public class OpacityFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    private String TAG = OpacityFragment.class.getSimpleName();

    private SeekBar seekBar;
    /**
     * Read once in configureSeekBar, so calling setOpacity after the views are set up does not
     * move the bar.
     */
    private int opacity;
    private OpacityListener listener = null;

    private void configureSeekBar() {
        seekBar.setMax(255);
        seekBar.setProgress(opacity);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void initViews() {
        bindViews();
        configureSeekBar();
    }

    public OpacityFragment setOpacity(int opacity) {
        this.opacity = opacity;
        return this;
    }

    public OpacityFragment setListener(OpacityListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_opacity, container, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fromUser check filters out the setProgress call in configureSeekBar and any other
        // change made in code.
        if (listener != null && fromUser) {
            listener.onOpacityChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void bindViews() {
        seekBar = (SeekBar) findView(R.id.btn_seek_bar);
    }

    public interface OpacityListener {
        void onOpacityChanged(int opacity);
    }
}
