package com.garlabex.musicvideomaker.fragment;

import net.garlabex.image.video.R;

import app.editphoto.OverlayManager;

/**
 * The effect tab: "none" and the effects, the chosen one marked, and the effect's opacity. The
 * choice is OverlayManager's and shows over the preview.
 */
public class EffectFragment extends FrameFragment {

    /**
     * The screen that shows the chosen frame and effect over its preview.
     */
    public interface Listener {
        void setFrameImage(int resId);

        void setEffectImage(int resId);

        void setEffectAlpha(int alpha);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_effect;
    }

    @Override
    protected int[] overlays() {
        return OverlayManager.EFFECTS;
    }

    @Override
    protected int selectedIndex() {
        return OverlayManager.getInstance().getEffectIndex();
    }

    @Override
    protected void select(int index, Listener host) {
        OverlayManager.getInstance().setEffectIndex(index);
        host.setEffectImage(OverlayManager.getInstance().getEffectResId());
    }

    @Override
    public void initViews() {
        super.initViews();
        getChildFragmentManager().beginTransaction().replace(R.id.container_opacity, new OpacityFragment()
                .setOpacity(OverlayManager.getInstance().getEffectAlpha())
                .setListener(alpha -> ((Listener) activity).setEffectAlpha(alpha))).commit();
    }
}
