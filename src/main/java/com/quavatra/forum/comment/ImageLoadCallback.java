/*
 * Receives image-load results for one rendered comment body and schedules a re-render of that
 * body. When content is ready, it reads the image URLs still in the comment's stored content and,
 * when none contains "http", posts an ImageRetryTask to the main thread after 100 ms. A null URL
 * list schedules nothing, and load failures are ignored.
 */
package com.quavatra.forum.comment;

import android.widget.TextView;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.ImageLoadListener;
import com.quavatra.base.util.AsyncLoader;
import com.quavatra.forum.model.CommentModel;
import com.quavatra.forum.query.ImageUrlHelper;

import java.util.List;

class ImageLoadCallback implements ImageLoadListener {

    /**
     * The TextView, model and row position match bindText's arguments, so the retry can call
     * bindText again with them.
     */
    final TextView view;
    final CommentModel model;
    final int position;
    final CommentAdapter adapter;

    ImageLoadCallback(CommentAdapter adapter, CommentModel model, TextView view, int position) {
        this.adapter = adapter;
        this.model = model;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onContentReady(AsyncLoader request, Object result) {
        List<String> imgUrls = ImageUrlHelper.extractImageUrls(model.content);
        if (imgUrls != null) {
            // 内容中仍有 http 图片地址时不重新绑定
            for (int i = 0; i < imgUrls.size(); i++) {
                String url = imgUrls.get(i);
                if (url.contains("http")) {
                    return;
                }
            }

            BaseApplication.postToMainDelayed(new ImageRetryTask(this), 100L);
        }
    }

    @Override
    public void onLoadFailed(AsyncLoader request, Exception ex) {
    }
}
