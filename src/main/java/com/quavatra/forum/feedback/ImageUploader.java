package com.quavatra.forum.feedback;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.BackgroundExecutor;
import com.quavatra.forum.query.ForumRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a feedback image as a backend file (AVFile, through ForumRepository.uploadFile) and
 * reports its address on the main thread: result 0 with one url, or 1 with an empty list.
 */
public class ImageUploader {

    public interface UploadCallback {
        void onResult(int result, List<String> urls);
    }

    public static void upload(final String path, final String folder, final String id, final UploadCallback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url = ForumRepository.uploadFile(path);
                final List<String> urls = new ArrayList<>();
                if (url != null) {
                    urls.add(url);
                }
                BaseApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(urls.isEmpty() ? 1 : 0, urls);
                    }
                });
            }
        });
    }
}
