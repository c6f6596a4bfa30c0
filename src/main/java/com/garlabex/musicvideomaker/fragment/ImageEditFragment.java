/*
 * Shows one photo from a path held in a field, opens PreviewPhotoActivity when the photo is tapped
 * and the photo editor when edit is pressed. The editor gets the path and a mode of 2 when
 * pickMode is set, 0 otherwise; neither start waits for a result.
 */
package com.garlabex.musicvideomaker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garlabex.musicvideomaker.activity.PreviewPhotoActivity;
import com.garlabex.musicvideomaker.edit.photo.make.EditPhotoMVActivity;

import net.garlabex.image.video.R;

/**
 * A photo the user made, shown whole: a tap opens it in PreviewPhotoActivity, and edit opens it in
 * the photo editor, in pick mode when pickMode is set.
 */
public class ImageEditFragment extends BaseFragment {

    /**
     * Both fields are set only by newInstance and are not put in the arguments.
     */
    private String photoPath;
    private boolean pickMode;

    public static ImageEditFragment newInstance(String photoPath, boolean pickMode) {
        ImageEditFragment fragment = new ImageEditFragment();
        fragment.photoPath = photoPath;
        fragment.pickMode = pickMode;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_edit, container, false);
    }

    @Override
    public void initViews() {
        ImageView photo = (ImageView) findView(R.id.iv_photo);
        Glide.with(this).load(photoPath).into(photo);
        // requireContext is read when the click happens, so the fragment must still be attached at
        // that moment.
        photo.setOnClickListener(v -> startActivity(new Intent(requireContext(), PreviewPhotoActivity.class)
                .putExtra("key_photo_path", photoPath)));
        findView(R.id.btn_edit).setOnClickListener(v -> startActivity(new Intent(requireContext(), EditPhotoMVActivity.class)
                .putExtra("key_photo_path", photoPath).putExtra(EditPhotoMVActivity.KEY_MODE, pickMode ? 2 : 0)));
    }
}
