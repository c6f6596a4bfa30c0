/*
 * Builds one button per name in R.array.collage_tabs and swaps the matching panel into the child
 * container when a tab is tapped, starting with the first. The three listeners and collageViewId
 * are held only to hand to the panels. Each tap builds a fresh panel, so a panel keeps no state
 * between visits.
 */
package app.editphoto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.garlabex.musicvideomaker.fragment.BaseFragment;

import net.garlabex.image.video.R;

/**
 * The text tool: tabs, in the order of R.array.collage_tabs, for the TextPanel, the ColorPanel
 * and the ShapePanel, which acts on the text of the CollageView with collageViewId.
 */
public class CollageMenuFragment extends BaseFragment {

    private int collageViewId;
    private TextPanel.OnTextListener textListener;
    private ColorPanel.OnColorListener colorListener;
    private ShapePanel.OnShapeListener shapeListener;

    public static CollageMenuFragment newInstance(int collageViewId, TextPanel.OnTextListener textListener,
                                                  ColorPanel.OnColorListener colorListener, ShapePanel.OnShapeListener shapeListener) {
        CollageMenuFragment fragment = new CollageMenuFragment();
        fragment.collageViewId = collageViewId;
        fragment.textListener = textListener;
        fragment.colorListener = colorListener;
        fragment.shapeListener = shapeListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collage_menu, container, false);
    }

    @Override
    public void initViews() {
        LinearLayout tabs = (LinearLayout) findView(R.id.layout_collage_tabs);
        String[] names = getResources().getStringArray(R.array.collage_tabs);
        for (int i = 0; i < names.length; i++) {
            Button tab = new Button(requireContext());
            tab.setText(names[i]);
            // A per-iteration copy of i, since the lambda cannot capture the changing loop
            // variable.
            int index = i;
            tab.setOnClickListener(v -> showPanel(index));
            // Zero width with weight 1 splits the row evenly among the tabs.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        showPanel(0);
    }

    private void showPanel(int index) {
        // Index 0 is text and 1 is colour; any other index, 2 or beyond, gets the shape panel.
        Fragment panel = index == 0 ? TextPanel.newInstance(textListener)
                : index == 1 ? ColorPanel.newInstance(colorListener) : ShapePanel.newInstance(collageViewId, shapeListener);
        // replace removes whichever panel was shown, so only one sits in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.container_collage_panel, panel).commit();
    }

    /** The editor that opens this menu; the menu reports through its panels' listeners. */
    public interface OnCollageMenuListener {
    }
}
