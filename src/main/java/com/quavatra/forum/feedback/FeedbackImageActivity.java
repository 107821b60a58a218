/*
 * Shows one feedback image full screen, and a tap on it closes the screen. The image comes from
 * the local file named by the localImgPath extra when that path is set, the storage permission is
 * held and the file exists. In every other case Glide loads the imgUrl extra.
 */
package com.quavatra.forum.feedback;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.forum.R;

import java.io.File;

import com.quavatra.base.permission.PermissionHelper;
import com.bumptech.glide.Glide;

public class FeedbackImageActivity extends BaseSwipeBackActivity {

    private final String imageUrl = "https://static.example/";
    private ImageView imageView;
    private PermissionHelper permissionHelper;

    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private void setListeners() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadImage() {
        permissionHelper = new PermissionHelper(this);

        String url = getIntent().getStringExtra("imgUrl");
        String path = getIntent().getStringExtra("localImgPath");
        // The storage permission is checked before the file is probed. Without it the URL is used
        // even if the file is there.
        if (!TextUtils.isEmpty(path)) {
            if (permissionHelper.hasPermissions(permissions)) {
                File file = new File(path);
                if (file.exists()) {
                    Glide.with(this).load(file).into(imageView);
                } else {
                    Glide.with(this).load(url).into(imageView);
                }
            } else {
                Glide.with(this).load(url).into(imageView);
            }
        } else {
            Glide.with(this).load(url).into(imageView);
        }
    }

    private void findViews() {
        imageView = findViewById(R.id.imgFeedback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_image);

        findViews();
        // Runs after findViews because it loads into imageView.
        loadImage();
        setListeners();
    }
}
