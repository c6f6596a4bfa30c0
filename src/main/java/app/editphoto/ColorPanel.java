/*
 * Fills a row with one square view per entry of COLORS, in that order, and each view passes its
 * colour to the listener on tap.
 */
package app.editphoto;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlabex.musicvideomaker.fragment.BaseFragment;

import net.garlabex.image.video.R;

/** A row of colour swatches; a tap sets the text's colour. */
public class ColorPanel extends BaseFragment {

    /**
     * ARGB values with full alpha, shown left to right in this order.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
    private OnColorListener listener;

    public static ColorPanel newInstance(OnColorListener listener) {
        ColorPanel panel = new ColorPanel();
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
        // Converts 40 dp to pixels: at density 2 a swatch is 80 px, with 10 px margins on each
        // side.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int color : COLORS) {
            View swatch = new View(requireContext());
            swatch.setBackgroundColor(color);
            // Each lambda keeps its own loop colour; listener is only set by newInstance.
            swatch.setOnClickListener(v -> listener.setTextColor(color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            row.addView(swatch, params);
        }
    }

    /**
     * Receives the tapped colour as an ARGB int.
     */
    public interface OnColorListener {
        void setTextColor(int color);
    }
}
