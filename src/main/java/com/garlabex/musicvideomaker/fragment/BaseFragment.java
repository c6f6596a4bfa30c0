package com.garlabex.musicvideomaker.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garlabex.musicvideomaker.activity.BaseActivity;

/**
 * Base of the app's fragments: once the view exists, setupViews gets it and initViews runs.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity activity;

    public abstract void initViews();

    protected void setupViews(View view) {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        initViews();
    }

    public View findViewById(int id) {
        return requireView().findViewById(id);
    }

    public View findView(int id) {
        return findViewById(id);
    }

    /**
     * Replaces what containerId of the host activity holds, as BaseActivity.replaceFragment does.
     */
    public void openFragment(Fragment fragment, int containerId, int animation) {
        BaseActivity.transaction(requireActivity().getSupportFragmentManager(), animation)
                .replace(containerId, fragment).addToBackStack(null).commit();
    }

    public void showFragment(Fragment fragment, int containerId, int animation) {
        openFragment(fragment, containerId, animation);
    }

    /**
     * Back from this screen returns to the one below it on the host's back stack.
     */
    public void onBackPressed() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }
}
