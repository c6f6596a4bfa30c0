/*
 * Lists the images in the asset folder named by the "OVERLAY" argument, lowercased and in name
 * order, as a row of thumbnails. A tap copies the photo, draws the tapped image over the whole
 * copy at alpha 128 and hands the copy to the listener. The photo passed to newInstance is never
 * drawn on, so taps do not build up.
 */
package app.editphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlabex.musicvideomaker.fragment.BaseFragment;
import com.garlabex.musicvideomaker.fragment.StickerListFragment;

import net.garlabex.image.video.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The overlay tool: the images of the kind the arguments name under "OVERLAY" (TEXTURE: the
 * assets under texture/). A tap lays the image, stretched to the photo's size, over the photo at
 * half opacity and hands the result to the listener; each tap starts again from the photo given.
 */
public class OverlayFragment extends BaseFragment {
    /**
     * Alpha out of 255, so 128 draws the overlay at about half strength.
     */
    private static final int OPACITY = 128;
    private OnOverlayListener listener;
    private Bitmap source;

    public static OverlayFragment newInstance(Bundle args, OnOverlayListener listener, Bitmap source) {
        OverlayFragment fragment = new OverlayFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        fragment.source = source;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_row, container, false);
    }

    @Override
    public void initViews() {
        // Lowercased with Locale.ROOT so that an argument such as TEXTURE maps to the folder
        // texture under any device language.
        String folder = requireArguments().getString("OVERLAY").toLowerCase(Locale.ROOT);
        List<String> paths = new ArrayList<>();
        try {
            String[] names = getResources().getAssets().list(folder);
            // Sorting fixes the thumbnails' order, and with it the index into paths that each
            // thumbnail's tag holds.
            Arrays.sort(names);
            for (String name : names) {
                paths.add(folder + "/" + name);
            }
        } catch (IOException e) {
            // When the folder cannot be listed, paths stays empty and no thumbnails are offered.
            LogUtil.log("no overlays in " + folder + ": " + e);
        }
        // The overlay is loaded from its asset on every tap rather than kept, and is blended with
        // source, the untouched photo.
        StickerListFragment.showImages((LinearLayout) findView(R.id.layout_row), paths, v -> listener.onBitmapUpdated(
                blend(source, BitmapUtils.loadFromAsset(getResources(), paths.get((int) v.getTag())))));
    }

    private static Bitmap blend(Bitmap photo, Bitmap overlay) {
        // Drawing needs a mutable ARGB_8888 copy, and drawing on the copy leaves photo unchanged
        // for the next tap.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        // Bitmap filtering smooths the overlay as it is scaled.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(OPACITY);
        // A null source rect takes the whole overlay, and the target rect is the photo's bounds,
        // so any size fits: a 512x512 texture over a 1080x1920 photo is stretched to 1080x1920.
        new Canvas(result).drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }

    public interface OnOverlayListener {
        void onBitmapUpdated(Bitmap bitmap);
    }
}
