/*
 * Shows one photo, loaded with Glide from the path in the "key_photo_path" extra, and closes when
 * the image is tapped.
 */
package com.garlabex.musicvideomaker.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import net.garlabex.image.video.R;

public class PreviewPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_preview_photo);

        ImageView imgPreview = findViewById(R.id.iv_preview);

        imgPreview.setOnClickListener(v -> {
            // From Lollipop on, the activity closes with the reverse shared-element transition;
            // older versions simply finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                supportFinishAfterTransition();
            } else {
                finish();
            }
        });

        String url = getIntent().getStringExtra("key_photo_path");

        Glide.with(this)
                .load(url)
                .into(imgPreview);
    }
}
