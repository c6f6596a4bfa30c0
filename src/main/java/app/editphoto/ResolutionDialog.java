/*
 * Builds a single-choice AlertDialog from a list of resolution options. Their labels are the rows,
 * and the option flagged selected is checked. Choosing a row dismisses the dialog and then reports
 * the row's index to the listener. build creates the dialog once, and show displays it.
 */
package app.editphoto;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.garlabex.musicvideomaker.model.ResolutionOption;

import java.util.List;

/**
 * A choice of the export's resolution: one entry an option, the selected one checked. Picking one
 * closes the dialog and hands its index on.
 */
public class ResolutionDialog {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final AlertDialog dialog;

    private ResolutionDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        public Builder setItems(List<ResolutionOption> items, OnItemSelectedListener listener) {
            String[] labels = new String[items.size()];
            // -1 leaves no row checked when no option is selected; when several are flagged, the
            // last one wins.
            int checked = -1;
            for (int i = 0; i < labels.length; i++) {
                labels[i] = items.get(i).label;
                if (items.get(i).selected) {
                    checked = i;
                }
            }
            // which is the tapped row's index, the same as the option's place in items.
            builder.setSingleChoiceItems(labels, checked, (dialog, which) -> {
                // A tap on a single-choice row does not close the dialog by itself, so it is
                // dismissed here before the listener runs.
                dialog.dismiss();
                listener.onItemSelected(which);
            });
            return this;
        }

        public ResolutionDialog build() {
            return new ResolutionDialog(builder.create());
        }
    }
}
