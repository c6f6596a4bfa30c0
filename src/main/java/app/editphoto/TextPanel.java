/*
 * Shows the text tool's controls and passes each user choice to the OnTextListener handed to
 * newInstance. The two sliders share one change handler, which tells them apart by comparing
 * against sizeBar. Each font sample passes on its own typeface, and each texture thumbnail passes
 * on the asset path found at its tag's index.
 */
package app.editphoto;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlabex.musicvideomaker.fragment.BaseFragment;
import com.garlabex.musicvideomaker.fragment.StickerListFragment;

import net.garlabex.image.video.R;

import java.util.Arrays;

/**
 * The text's size and outline sliders, its font styles and its textures (assets under texture/).
 */
public class TextPanel extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Added to the size slider's progress, so progress 0 gives size 16 and progress 24 gives size
     * 40.
     */
    private static final int MIN_SIZE = 16;
    private static final int[] STYLES = {Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC};
    private static final String[] TEXTURES = {"texture/1.png", "texture/2.png", "texture/3.png", "texture/4.png"};
    private OnTextListener listener;
    private SeekBar sizeBar;

    public static TextPanel newInstance(OnTextListener listener) {
        TextPanel panel = new TextPanel();
        panel.listener = listener;
        return panel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_panel, container, false);
    }

    @Override
    public void initViews() {
        sizeBar = (SeekBar) findView(R.id.seek_text_size);
        sizeBar.setOnSeekBarChangeListener(this);
        ((SeekBar) findView(R.id.seek_text_outline)).setOnSeekBarChangeListener(this);
        LinearLayout fonts = (LinearLayout) findView(R.id.layout_fonts);
        for (int style : STYLES) {
            // One sample per style of the default typeface, made in the order of STYLES; a click
            // hands on that sample's own typeface.
            TextView font = ShapePanel.sample(fonts, Typeface.defaultFromStyle(style));
            font.setOnClickListener(v -> listener.setTextFont(font.getTypeface()));
        }
        // The click reads the view's tag as an index into TEXTURES, so the thumbnails must carry
        // their Integer position in the list passed here.
        StickerListFragment.showImages((LinearLayout) findView(R.id.layout_textures), Arrays.asList(TEXTURES),
                v -> listener.onTextureSelected(TEXTURES[(int) v.getTag()]));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes that did not come from the user's drag are not passed on.
        if (!fromUser) {
            return;
        }
        if (seekBar == sizeBar) {
            listener.setTextSize(MIN_SIZE + progress);
        } else {
            listener.setTextOutline(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface OnTextListener {
        void setTextSize(int size);

        void setTextOutline(int outline);

        void setTextFont(Typeface font);

        void onTextureSelected(String imageUrl);
    }
}
