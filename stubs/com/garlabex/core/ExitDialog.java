/*
 * Stand-in for ExitDialog of the maker's library com.garlabex.core, which no registry serves: asks
 * whether to leave the app, in a dialog built from the given layout (btn_exit, btn_cancel and a
 * native ad holder fl_exit_ad). Exit closes it and runs the exit action; cancel only closes it.
 */
package com.garlabex.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import net.garlabex.image.video.R;

public class ExitDialog {

    private final Activity activity;
    private final Dialog dialog;

    private ExitDialog(Builder builder) {
        activity = builder.activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(builder.layoutId);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        dialog.setCancelable(builder.cancelable);
        dialog.findViewById(R.id.btn_exit).setOnClickListener(v -> {
            dialog.dismiss();
            builder.onExit.run();
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        new NativeAd.Builder(activity)
                .setContainer(dialog.findViewById(R.id.fl_exit_ad))
                .setLayout(R.layout.layout_ad_native)
                .setAdUnitId(builder.adUnitId)
                .build()
                .load();
    }

    /** Shows the dialog unless the activity is finishing or the dialog is up; says if it did. */
    public boolean show() {
        if (activity.isFinishing() || dialog.isShowing()) {
            return false;
        }
        dialog.show();
        return true;
    }

    public static class Builder {

        private final Activity activity;
        private final String adUnitId;
        private final Runnable onExit;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private int layoutId;

        /** onExit runs when the user chooses to exit; adUnitId is the dialog's native ad. */
        public Builder(Activity activity, String adUnitId, Runnable onExit) {
            this.activity = activity;
            this.adUnitId = adUnitId;
            this.onExit = onExit;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public ExitDialog build() {
            return new ExitDialog(this);
        }
    }
}
