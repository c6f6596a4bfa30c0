/*
 * Shows a confirmation dialog with the go_home message. OK calls the listener's closeActivity, and
 * Cancel, given no handler, only dismisses the dialog.
 */
package app.editphoto;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.garlabex.image.video.R;

/**
 * Asks whether to leave the photo editor for the home screen; OK closes the editor.
 */
public class HomeFragment extends DialogFragment {
    /**
     * Set only through newInstance and used by the OK button.
     */
    private OnHomeListener listener;

    public static HomeFragment newInstance(OnHomeListener listener) {
        HomeFragment fragment = new HomeFragment();
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext(), R.style.MyDialogThemeWhite)
                .setMessage(R.string.go_home)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.closeActivity())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Called once OK is pressed.
     */
    public interface OnHomeListener {
        void closeActivity();
    }
}
