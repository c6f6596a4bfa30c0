/*
 * Shows an edit box filled with the given text and gives it focus. Done hides the keyboard, closes
 * this fragment through onBackPressed, and then passes the typed text and the isEditing flag to
 * the listener. The flag tells the listener a new item from an edit.
 */
package app.editphoto;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garlabex.musicvideomaker.fragment.BaseFragment;

import net.garlabex.image.video.R;

/**
 * Text entry for a new text item, or for the words of the one being edited. Done closes the entry
 * and its keyboard, then hands the text on.
 */
public class TextInputFragment extends BaseFragment {

    private OnTextInputListener listener;
    private String text;
    private boolean isEditing;

    public static TextInputFragment newInstance(OnTextInputListener listener, String text, boolean isEditing) {
        TextInputFragment fragment = new TextInputFragment();
        fragment.listener = listener;
        fragment.text = text;
        fragment.isEditing = isEditing;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_input, container, false);
    }

    @Override
    public void initViews() {
        EditText editText = (EditText) findView(R.id.edit_text_input);
        editText.setText(text);
        // Focus puts the cursor in the box so typing goes there; whether the keyboard opens is up
        // to the system.
        editText.requestFocus();
        findView(R.id.btn_text_done).setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hidden before the fragment closes, while the edit box still has its window token.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            onBackPressed();
            // Runs last, after the entry has closed; the text is passed exactly as typed, spaces
            // included, and may be empty.
            listener.onTextConfirmed(editText.getText().toString(), isEditing);
        });
    }

    public interface OnTextInputListener {
        void onTextConfirmed(String text, boolean isEditing);
    }
}
