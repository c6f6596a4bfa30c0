package com.garlabex.musicvideomaker.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the app's screens: the content view comes from getLayoutId, then setupContent runs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    public abstract void setupContent();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupContent();
    }

    /**
     * Replaces what containerId holds; animation 1 fades the fragments in and out, 0 has none. It
     * may run while the screen is stopped, as the delayed result screen of an export does.
     */
    public void replaceFragment(Fragment fragment, int containerId, int animation) {
        transaction(getSupportFragmentManager(), animation).replace(containerId, fragment).addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Adds the fragment over what containerId holds, with the same animations as replaceFragment.
     */
    public void addFragment(Fragment fragment, int containerId, int animation) {
        transaction(getSupportFragmentManager(), animation).add(containerId, fragment).addToBackStack(null).commit();
    }

    public static FragmentTransaction transaction(FragmentManager manager, int animation) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (animation == 1) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return transaction;
    }
}
