/*
 * Two buttons: stay pops this screen off the back stack, and home restarts MainActivity in a new,
 * cleared task with the open-home extra, then finishes the host.
 */
package com.garlabex.musicvideomaker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.garlabex.musicvideomaker.activity.MainActivity;

import net.garlabex.image.video.R;

/**
 * Shown by back after an export: home starts the home screen afresh, stay returns to the result.
 */
public class ExitFragment extends BaseFragment {

    public static ExitFragment newInstance(int type, int draftId) {
        return new ExitFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exit, container, false);
    }

    @Override
    public void initViews() {
        findView(R.id.btn_stay).setOnClickListener(v -> onBackPressed());
        findView(R.id.btn_home).setOnClickListener(v -> {
            // NEW_TASK together with CLEAR_TASK ends every activity in the task before
            // MainActivity starts, so back from home cannot reach the editor; finish also closes
            // the host.
            startActivity(new Intent(activity, MainActivity.class).putExtra("key_open_home_fragment", true)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            activity.finish();
        });
    }
}
