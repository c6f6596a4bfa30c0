/*
 * Places two child fragments in its layout. One is an OpacityFragment that starts at the given
 * alpha and reports to this fragment. The other is a TransformPanel whose events go straight to
 * the caller's listener. Each opacity change is applied to the CollageView's current item if that
 * item is a sticker, and the view is then redrawn.
 */
package app.editphoto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlabex.musicvideomaker.edit.photo.make.custom.text.CollageSticker;
import com.garlabex.musicvideomaker.edit.photo.make.custom.text.CollageView;
import com.garlabex.musicvideomaker.fragment.BaseFragment;
import com.garlabex.musicvideomaker.fragment.OpacityFragment;

import net.garlabex.image.video.R;

/**
 * The sticker tool: an opacity slider, which sets the current sticker's alpha itself, over the
 * TransformPanel, whose buttons go to the listener.
 */
public class StickerToolFragment extends BaseFragment implements OpacityFragment.OpacityListener {

    private CollageView collageView;
    /**
     * The slider's starting value, given by the caller.
     */
    private int alpha;
    private TransformPanel.OnTransformListener listener;

    public static StickerToolFragment newInstance(CollageView collageView, int alpha, TransformPanel.OnTransformListener listener) {
        StickerToolFragment fragment = new StickerToolFragment();
        fragment.collageView = collageView;
        fragment.alpha = alpha;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_tool, container, false);
    }

    @Override
    public void initViews() {
        // Using the child fragment manager ties both panels to this fragment's lifecycle, and
        // replace keeps a single copy of each if initViews runs again.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container_sticker_alpha, new OpacityFragment().setOpacity(alpha).setListener(this))
                .replace(R.id.container_transform, TransformPanel.newInstance(listener))
                .commit();
    }

    @Override
    public void onOpacityChanged(int opacity) {
        // The tool can still show with no sticker selected, under a panel opened over it.
        if (!(collageView.getCurrentItem() instanceof CollageSticker)) {
            // instanceof is false for null too, so with nothing selected the change stops here.
            return;
        }
        ((CollageSticker) collageView.getCurrentItem()).setAlpha(opacity);
        collageView.invalidate();
    }
}
