/*
 * A dialog that shows the bitmap handed in, scaled to fit, with Save and Cancel buttons. Save
 * passes that same bitmap to the listener's saveBitmap, and Cancel only closes the dialog.
 */
package app.editphoto;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.garlabex.image.video.R;

/**
 * Shows the finished photo; Save hands it to the listener to be written.
 */
public class SaveFragment extends DialogFragment {
    /**
     * Set only by newInstance and not saved with the fragment's state.
     */
    private OnSaveListener listener;
    private Bitmap bitmap;

    public static SaveFragment newInstance(OnSaveListener listener, Bitmap bitmap) {
        SaveFragment fragment = new SaveFragment();
        fragment.listener = listener;
        fragment.bitmap = bitmap;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView preview = new ImageView(requireContext());
        // Lets the view keep the bitmap's aspect ratio when it is scaled to the dialog's width.
        preview.setAdjustViewBounds(true);
        preview.setImageBitmap(bitmap);
        // After the listener behind an AlertDialog button runs, the dialog closes itself.
        return new AlertDialog.Builder(requireContext(), R.style.MyDialogThemeWhite)
                .setView(preview)
                .setPositiveButton(R.string.save, (dialog, which) -> listener.saveBitmap(bitmap))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * The editor writes a bitmap handed to either method; this dialog uses saveBitmap.
     */
    public interface OnSaveListener {
        void saveBitmap(Bitmap bitmap);

        void onBitmapSaved(Bitmap bitmap);
    }
}
