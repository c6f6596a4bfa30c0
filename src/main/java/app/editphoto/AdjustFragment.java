/*
 * Builds one colour matrix from the three sliders and draws the photo it was given through it.
 * newInstance stores the listener and the source, and initViews wires the sliders to this
 * fragment. Only when a drag ends does adjust run and its new bitmap go to the listener. Each
 * result is drawn from the untouched source, so changes never stack from one release to the next.
 */
package app.editphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.garlabex.musicvideomaker.fragment.BaseFragment;

import net.garlabex.image.video.R;

/**
 * The adjust tool: brightness, contrast and saturation sliders, each 0-200 with 100 leaving the
 * photo as it is. Letting go of a slider hands the photo given, with all three applied, to the
 * listener.
 */
public class AdjustFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    private OnAdjustListener listener;
    private Bitmap source;
    private SeekBar brightness;
    private SeekBar contrast;
    private SeekBar saturation;

    public static AdjustFragment newInstance(OnAdjustListener listener, Bitmap source) {
        AdjustFragment fragment = new AdjustFragment();
        fragment.listener = listener;
        fragment.source = source;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_adjust, container, false);
    }

    @Override
    public void initViews() {
        brightness = (SeekBar) findView(R.id.seek_brightness);
        contrast = (SeekBar) findView(R.id.seek_contrast);
        saturation = (SeekBar) findView(R.id.seek_saturation);
        brightness.setOnSeekBarChangeListener(this);
        contrast.setOnSeekBarChangeListener(this);
        saturation.setOnSeekBarChangeListener(this);
    }

    /**
     * Saturation first, then contrast about mid-grey, then brightness added as 0-255 levels.
     */
    private Bitmap adjust() {
        // Progress over 100 gives the contrast factor: 150 gives 1.5, and 0 flattens every channel
        // to the shift alone.
        float scale = contrast.getProgress() / 100f;
        // The (1 - scale) * 128 term keeps mid-grey fixed: at scale 1.5 it is -64, and 128 * 1.5 -
        // 64 = 128. A brightness of 130 then adds 30 levels.
        float shift = (1 - scale) * 128 + brightness.getProgress() - 100;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation.getProgress() / 100f);
        // postConcat places this matrix after the saturation one, so saturation acts first; alpha
        // passes through unchanged.
        matrix.postConcat(new ColorMatrix(new float[]{scale, 0, 0, 0, shift, 0, scale, 0, 0, shift,
                0, 0, scale, 0, shift, 0, 0, 0, 1, 0}));
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // Drawing into a fresh ARGB_8888 bitmap leaves the source as it was for the next release.
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onBitmapAdjusted(adjust());
    }

    public interface OnAdjustListener {
        void onBitmapAdjusted(Bitmap bitmap);
    }
}
