/*
 * Builds one button per entry of the transform_actions string array and turns a tap on button i
 * into call i of OnTransformListener. Only the array's order ties a label to an action, so
 * reordering or inserting entries changes which call a label makes. Indexes past 8 call nothing.
 */
package app.editphoto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garlabex.musicvideomaker.fragment.BaseFragment;

import net.garlabex.image.video.R;

/**
 * The sticker tool's buttons, in the order of R.array.transform_actions: move up, down, left and
 * right, rotate, scale up and down by a step of pixels, grow and shrink by a step of percent.
 */
public class TransformPanel extends BaseFragment {

    /**
     * Set only by newInstance; every button tap calls into it.
     */
    private OnTransformListener listener;

    public static TransformPanel newInstance(OnTransformListener listener) {
        TransformPanel panel = new TransformPanel();
        panel.listener = listener;
        return panel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the plain row layout whose layout_row LinearLayout initViews then fills with
        // buttons.
        return inflater.inflate(R.layout.fragment_row, container, false);
    }

    @Override
    public void initViews() {
        LinearLayout row = (LinearLayout) findView(R.id.layout_row);
        String[] actions = getResources().getStringArray(R.array.transform_actions);
        for (int i = 0; i < actions.length; i++) {
            // Buttons are made in code with the fragment's context and appended to the row in
            // array order.
            Button button = new Button(requireContext());
            button.setText(actions[i]);
            // Copies the loop index into an effectively final local for the lambda, so each button
            // keeps its own index.
            int action = i;
            button.setOnClickListener(v -> onAction(action));
            row.addView(button);
        }
    }

    /** Rotate passes no extra degrees: each tap turns the sticker by the editor's own step. */
    private void onAction(int action) {
        switch (action) {
            case 0:
                listener.moveUp();
                break;
            case 1:
                listener.moveDown();
                break;
            case 2:
                listener.moveLeft();
                break;
            case 3:
                listener.moveRight();
                break;
            case 4:
                listener.rotateItem(0);
                break;
            case 5:
                listener.scaleUp();
                break;
            case 6:
                listener.scaleDown();
                break;
            case 7:
                listener.growItem();
                break;
            case 8:
                listener.shrinkItem();
                break;
        }
    }

    public interface OnTransformListener {
        void moveUp();

        void moveDown();

        void moveLeft();

        void moveRight();

        void rotateItem(int rotate);

        void scaleUp();

        void scaleDown();

        void growItem();

        void shrinkItem();
    }
}
