/*
 * Shows the sticker tool row and forwards rotate and flip taps, and opacity changes, to a
 * StickerEditListener. The opacity button swaps an OpacityFragment into the bottom menu container,
 * starting from the StickerView's current sticker opacity, and this fragment passes its changes on
 * through onOpacityChanged. The StickerView and position come from newInstance, and the listener
 * from setListener or the public field. Every forward is skipped while the listener is null.
 */
package com.garlabex.musicvideomaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaopo.flying.sticker.StickerView;

import net.garlabex.image.video.R;

public class StickerEditFragment extends BaseFragment implements View.OnClickListener, OpacityFragment.OpacityListener {

    private int position;
    private StickerView stickerView;
    /**
     * Public, and also set by setListener. While it is null, every tap except opacity does
     * nothing.
     */
    public StickerEditListener listener = null;

    private void bindClickListeners() {
        // The shared row's Crop button belongs to the editor's Edit tool.
        findView(R.id.btn_crop).setVisibility(View.GONE);
        findView(R.id.button_thug_life).setOnClickListener(this);
        findView(R.id.btn_rotate_left).setOnClickListener(this);
        findView(R.id.btn_rotate_right).setOnClickListener(this);
        findView(R.id.btn_flip_left).setOnClickListener(this);
        findView(R.id.btn_flip_right).setOnClickListener(this);
        findView(R.id.btn_flip_top).setOnClickListener(this);
        findView(R.id.btn_flip_down).setOnClickListener(this);
    }

    /**
     * stickerView and position are plain fields rather than arguments, so they belong only to this
     * instance. stickerView must be non-null before the opacity button is tapped.
     */
    public static StickerEditFragment newInstance(Bundle args, int position, StickerView stickerView) {
        StickerEditFragment fragment = new StickerEditFragment();
        fragment.position = position;
        fragment.setArguments(args);
        fragment.stickerView = stickerView;
        return fragment;
    }

    @Override
    public void onOpacityChanged(int opacity) {
        if (listener != null) {
            listener.onOpacityChanged(opacity);
        }
    }

    @Override
    public void initViews() {
        bindClickListeners();
        setupExtras();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_thug_life:
                // Shows the opacity slider in the bottom menu container
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container_menu_bottom,
                                new OpacityFragment().setOpacity(stickerView.getCurrentStickerOpacity()).setListener(this))
                        .addToBackStack(BottomMenuFragment.class.getSimpleName())
                        .commit();
                return;

            case R.id.btn_rotate_left:
                if (listener != null) {
                    listener.onRotateLeft();
                }
                break;

            case R.id.btn_rotate_right:
                if (listener != null) {
                    listener.onRotateRight();
                }
                break;

            case R.id.btn_flip_left:
                if (listener != null) {
                    listener.onFlipLeft();
                }
                break;

            case R.id.btn_flip_right:
                if (listener != null) {
                    listener.onFlipRight();
                }
                break;

            case R.id.btn_flip_top:
                if (listener != null) {
                    listener.onFlipTop();
                }
                break;

            case R.id.btn_flip_down:
                if (listener != null) {
                    listener.onFlipDown();
                }
                break;
        }
    }

    private void setupExtras() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_edit_icon, container, false);
    }

    public StickerEditFragment setListener(StickerEditListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Receives each action of this row; onOpacityChanged gets the slider value from 0 to 255.
     */
    public interface StickerEditListener {
        void onOpacityChanged(int opacity);

        void onRotateLeft();

        void onRotateRight();

        void onFlipLeft();

        void onFlipRight();

        void onFlipTop();
        void onFlipDown();
    }

}
