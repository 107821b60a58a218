package com.quavatra.forum.feedback;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image for a feedback message: from the gallery (request code 0) or the camera (request
 * code 1, the photo is written to {@link #cameraUri}; the camera permission is asked with request
 * code 1001 first).
 */
public class ImagePicker {

    public static Uri cameraUri;

    public static void openPicker(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, 0);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1001);
                        } else {
                            openCamera(activity);
                        }
                    }
                }).show();
    }

    public static void openCamera(Activity activity) {
        File file = new File(activity.getExternalCacheDir(), "feed_" + System.currentTimeMillis() + ".jpg");
        cameraUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * A file path for the picked image: a copy of it in the cache directory, since the post save
     * moves uploaded files away. Null when the image cannot be read. Blocks, so call it off the
     * main thread.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                File file = new File(context.getCacheDir(), "feed_" + System.currentTimeMillis() + ".jpg");
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                return file.getAbsolutePath();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
