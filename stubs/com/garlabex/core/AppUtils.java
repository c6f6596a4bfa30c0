/*
 * Stand-in for AppUtils of the maker's library com.garlabex.core, which no registry serves: shares
 * the app's store page and offers the maker's other apps on the store.
 */
package com.garlabex.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import net.garlabex.image.video.R;

public class AppUtils {

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";
    private static final String MAKER_APPS = "https://play.google.com/store/search?q=pub:Garlabex&c=apps";

    /** Sends the store page of the app with the given package as text to an app the user picks. */
    public static void shareApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_PAGE + packageName);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void showMoreApps(FragmentManager fragmentManager) {
        new MoreAppsDialog().show(fragmentManager, "more_apps");
    }

    /** Offers to open the maker's apps on the store. */
    public static class MoreAppsDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.more_apps)
                    .setPositiveButton(R.string.open_store, (d, w) ->
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MAKER_APPS))))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
