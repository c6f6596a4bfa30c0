/*
 * Fills a row with a text sample for each of five font families. A tap finds the CollageView by
 * collageViewId in the activity. If its current item is text, the tap sets that family on it,
 * redraws the view and tells the listener the whole text, 0 to its length, along with the family
 * name. With a sticker or nothing selected, a tap does nothing.
 */
package app.editphoto;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlabex.musicvideomaker.edit.photo.make.custom.text.CollageItem;
import com.garlabex.musicvideomaker.edit.photo.make.custom.text.CollageText;
import com.garlabex.musicvideomaker.edit.photo.make.custom.text.CollageView;
import com.garlabex.musicvideomaker.fragment.BaseFragment;

import net.garlabex.image.video.R;

/**
 * The letter shapes: one sample a font family. A tap gives the current text of the CollageView
 * with collageViewId that family, then reports the text's range and the family.
 */
public class ShapePanel extends BaseFragment {

    /**
     * Generic family names that Typeface.create maps to system fonts; a name it does not know
     * gives the default font.
     */
    private static final String[] FAMILIES = {"sans-serif", "serif", "monospace", "cursive", "casual"};
    private int collageViewId;
    private OnShapeListener listener;

    public static ShapePanel newInstance(int collageViewId, OnShapeListener listener) {
        ShapePanel panel = new ShapePanel();
        panel.collageViewId = collageViewId;
        panel.listener = listener;
        return panel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_row, container, false);
    }

    @Override
    public void initViews() {
        LinearLayout row = (LinearLayout) findView(R.id.layout_row);
        for (String family : FAMILIES) {
            sample(row, Typeface.create(family, Typeface.NORMAL)).setOnClickListener(v -> {
                // Looked up on every tap rather than held, so the panel acts on whatever view the
                // activity shows at that moment.
                CollageView collageView = requireActivity().findViewById(collageViewId);
                CollageItem item = collageView.getCurrentItem();
                // instanceof is also false for null, so a tap with no item selected is ignored.
                if (item instanceof CollageText) {
                    ((CollageText) item).setTypeface(Typeface.create(family, Typeface.NORMAL));
                    collageView.invalidate();
                    // The range covers all the text, so "Hello" reports 0 to 5; the family name
                    // goes in the listener's fontPath parameter.
                    listener.onSelectionChanged(0, ((CollageText) item).getText().length(), family);
                }
            });
        }
    }

    /** Adds to row a sample of letters in typeface. */
    static TextView sample(LinearLayout row, Typeface typeface) {
        TextView sample = new TextView(row.getContext());
        sample.setText(R.string.font_sample);
        sample.setTypeface(typeface);
        // Sized in sp, so the samples follow the user's font scale.
        sample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // 12 dp in pixels, which is 36 px on each side on a screen of density 3.
        int padding = (int) (12 * row.getResources().getDisplayMetrics().density);
        sample.setPadding(padding, padding, padding, padding);
        row.addView(sample);
        return sample;
    }

    public interface OnShapeListener {
        void onSelectionChanged(int selStart, int selEnd, String fontPath);
    }
}
