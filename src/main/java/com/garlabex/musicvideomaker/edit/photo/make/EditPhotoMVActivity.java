package com.garlabex.musicvideomaker.edit.photo.make;

import android.content.Intent;

import com.garlabex.musicvideomaker.activity.BaseActivity;
import com.garlabex.musicvideomaker.fragment.PickerFragment;

import app.editphoto.EditPhotoMVFragment;

import net.garlabex.image.video.R;

/**
 * Hosts the photo editor on the photo at key_photo_path, in the open mode at key_mode (0 when
 * absent); without a photo it first shows the device's photos, and opens the editor on the one
 * picked.
 */
public class EditPhotoMVActivity extends BaseActivity implements PickerFragment.OnPickerListener {
    public static final String KEY_MODE = "key_mode";
    private EditPhotoMVFragment editor;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_photo_mv;
    }

    @Override
    public void setupContent() {
        String path = getIntent().getStringExtra("key_photo_path");
        if (path == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_editor, PickerFragment.newInstance(this)).commit();
        } else {
            onPhotoPicked(path, null);
        }
    }

    @Override
    public void onPhotoPicked(String path, String title) {
        editor = EditPhotoMVFragment.newInstance(path, getIntent().getIntExtra(KEY_MODE, 0));
        getSupportFragmentManager().beginTransaction().replace(R.id.container_editor, editor).commit();
    }

    /**
     * Hands the photo back under key_photo_path with RESULT_OK; finish closes the editor too.
     */
    public void setPhotoResult(String path, boolean finish) {
        setResult(RESULT_OK, new Intent().putExtra("key_photo_path", path));
        if (finish) {
            finish();
        }
    }

    /**
     * Back closes the open tool first; with none open, the editor asks whether to go home.
     */
    @Override
    public void onBackPressed() {
        if (editor != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            editor.returnToHome();
        } else {
            super.onBackPressed();
        }
    }
}
