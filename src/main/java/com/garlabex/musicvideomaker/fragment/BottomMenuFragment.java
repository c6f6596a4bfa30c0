/*
 * Builds the sticker editor's bottom menu as a bare frame whose id is the child container, and
 * fills it with the edit panel. It turns the panel's callbacks into calls on the current sticker
 * of the shared sticker view. Back first pops this fragment's own child back stack, and only when
 * that is empty falls back to the host's.
 */
package com.garlabex.musicvideomaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaopo.flying.sticker.StickerView;

import net.garlabex.image.video.R;

/**
 * The sticker editor's bottom menu: container_menu_bottom, which first holds StickerEditFragment;
 * the panel's edits are applied here to the current sticker of stickerView.
 */
public class BottomMenuFragment extends BaseFragment implements StickerEditFragment.StickerEditListener {

    /**
     * Held only in a field set by newInstance; it is not put in the arguments.
     */
    private StickerView stickerView;

    public static BottomMenuFragment newInstance(StickerView stickerView) {
        BottomMenuFragment fragment = new BottomMenuFragment();
        fragment.stickerView = stickerView;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout menu = new FrameLayout(inflater.getContext());
        // The id lets the child transaction in initViews find this frame as its container.
        menu.setId(R.id.container_menu_bottom);
        return menu;
    }

    @Override
    public void initViews() {
        // Uses the child fragment manager, so the panel lives inside this menu; it is not added to
        // the back stack, so back never removes it.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container_menu_bottom,
                        StickerEditFragment.newInstance(new Bundle(), 0, stickerView).setListener(this))
                .commit();
    }

    /**
     * Back closes the opacity slider first, then leaves the menu.
     */
    @Override
    public void onBackPressed() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onOpacityChanged(int opacity) {
        stickerView.setCurrentStickerOpacity(opacity);
    }

    @Override
    public void onRotateLeft() {
        // Negative degrees turn the sticker one way and positive the other, a quarter turn each.
        stickerView.rotateCurrentSticker(-90);
    }

    @Override
    public void onRotateRight() {
        stickerView.rotateCurrentSticker(90);
    }

    @Override
    public void onFlipLeft() {
        // The boolean picks the flip axis: the left and right buttons pass true, the top and down
        // ones pass false.
        stickerView.flipCurrentSticker(true);
    }

    @Override
    public void onFlipRight() {
        stickerView.flipCurrentSticker(true);
    }

    @Override
    public void onFlipTop() {
        stickerView.flipCurrentSticker(false);
    }

    @Override
    public void onFlipDown() {
        stickerView.flipCurrentSticker(false);
    }
}
