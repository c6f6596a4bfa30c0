package com.garlabex.musicvideomaker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.garlabex.musicvideomaker.edit.photo.make.EditPhotoMVActivity;
import com.garlabex.musicvideomaker.model.ImageItem;

import net.garlabex.image.video.R;

/**
 * One photo of a selection, shown whole. Edit opens it in the photo editor; the edited photo takes
 * its place and the listener hears of it.
 */
public class GalleryFragment extends BaseFragment {

    public interface Listener {
        void onImageEdited();
    }

    private static final int REQUEST_EDIT = 415;
    private static final int MODE_PICK = 2;
    private ImageItem item;
    private Listener listener;

    /**
     * Both are kept in fields, so the photo and listener must be given before the view exists.
     */
    public static GalleryFragment newInstance(ImageItem item, Listener listener) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.item = item;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void initViews() {
        showPhoto();
        findView(R.id.btn_edit).setOnClickListener(v -> startActivityForResult(new Intent(activity, EditPhotoMVActivity.class)
                .putExtra("key_photo_path", item.path).putExtra(EditPhotoMVActivity.KEY_MODE, MODE_PICK), REQUEST_EDIT));
    }

    private void showPhoto() {
        Glide.with(this).load(item.path).into((ImageView) findView(R.id.iv_photo));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            item.path = data.getStringExtra("key_photo_path");
            showPhoto();
            listener.onImageEdited();
        }
    }
}
