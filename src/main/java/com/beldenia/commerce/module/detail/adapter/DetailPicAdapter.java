/*
 * Pages through a product's detail images, with a leading video page when detailJson has type
 * "video". That page shows the preview image with a start icon, and tapping it opens a translucent
 * fullscreen dialog holding a JCVideoPlayerStandard. The dialog and player are created once and
 * reused. The adapter listens to the dialog itself: dismissing clears the fullscreen flag that
 * playVideo set on the activity window. detailJson is parsed again on every call to isVideo,
 * getPreImage and getVideoUrl.
 */
package com.beldenia.commerce.module.detail.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldenia.commerce.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import aa.ImageOptions;

import s7.ImageLoadingListener;

import u5.ScreenSize;

public class DetailPicAdapter extends PagerAdapter implements View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {
    private List<String> urls;
    private String detailJson;
    private Activity activity;

    public DetailPicAdapter(Activity activity, String detailJson, List<String> urls) {
        this.urls = urls;
        this.detailJson = detailJson;
        this.activity = activity;
    }

    /**
     * Empty JSON, unparsable text or a missing "type" key all give false; getString's
     * JSONException is caught and only logged.
     */
    private boolean isVideo() {
        if (TextUtils.isEmpty(this.detailJson))
            return false;
        try {
            JSONObject jsonObject = new JSONObject(detailJson);
            String type = jsonObject.getString("type");
            if (type != null && type.equals("video")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private JCVideoPlayerStandard videoPlayer;
    private Dialog dialog;

    /**
     * The first call builds the player and dialog; later calls reuse them and only load the new
     * url.
     */
    private void playVideo(View view, String url) {
        if (dialog == null) {
            videoPlayer = new JCVideoPlayerStandard(view.getContext());
            videoPlayer.O.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog = new AlertDialog.Builder(videoPlayer.getContext(), getDialogTheme()).create();
            dialog.setOnShowListener(this);
            dialog.setOnKeyListener(this);
            dialog.setOnDismissListener(this);
        }
        // setContentView comes after show(), because AlertDialog installs its own layout when
        // first shown and would otherwise replace the player.
        dialog.show();
        ((Activity) (view.getContext())).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(videoPlayer);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Width fills the parent, while height is the screen height from ScreenSize rather than
        // MATCH_PARENT.
        layoutParams.height = ScreenSize.height;
        dialog.onWindowAttributesChanged(layoutParams);
        videoPlayer.setUp(url, 2, "");
        videoPlayer.T();
        ImageLoader.getInstance().displayImage(getPreImage(), videoPlayer.S, ImageOptions.defaultOptions(), new ImageLoadingListener() {
            @Override
            public void b(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                int w = loadedImage.getWidth();
                int h = loadedImage.getHeight();
                // fit wide previews, crop the others to fill the screen
                if ((float) ScreenSize.width / ScreenSize.height < ((float)w) / h) {
                    videoPlayer.S.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    videoPlayer.S.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

            @Override
            public void d(String imageUri, View view) {

            }
        });
    }

    /**
     * Returns "" when the type is not video or parsing fails, including when "preImg" is missing.
     */
    public String getPreImage() {
        try {
            JSONObject jsonObject = new JSONObject(detailJson);
            String type = jsonObject.getString("type");
            if (type != null && type.equals("video")) {
                return jsonObject.getString("preImg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Same rules as getPreImage, but reads the "video" key.
     */
    public String getVideoUrl() {
        try {
            JSONObject jsonObject = new JSONObject(detailJson);
            String type = jsonObject.getString("type");
            if (type != null && type.equals("video")) {
                return jsonObject.getString("video");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int getCount() {
        if (urls == null) {
            return 0;
        }
        // Three urls with a video give four pages; null urls give zero even if the JSON describes
        // a video.
        int count = urls.size();
        if (isVideo()) {
            count++;
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Unlike SubClassAdapter, a fresh view is inflated each time a page is instantiated.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.commerce_detail_pic_adapter, null);
        ImageView image = view.findViewById(R.id.img);
        // A light gray placeholder shows until ImageLoader delivers the bitmap.
        image.setImageDrawable(new ColorDrawable(0xffe0e0e0));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView start = view.findViewById(R.id.start);
        // Only page 0 can be the video page. When it is, image pages shift by one, so position 2
        // shows urls.get(1).
        if (position == 0 && isVideo()) {
            start.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(getPreImage(), image, ImageOptions.defaultOptions());
            view.setOnClickListener(this);
        } else {
            if (isVideo()) {
                ImageLoader.getInstance().displayImage(urls.get(position - 1), image, ImageOptions.defaultOptions());
            } else {
                ImageLoader.getInstance().displayImage(urls.get(position), image, ImageOptions.defaultOptions());
            }
            start.setVisibility(View.GONE);
            // The listener is cleared because the inflated view is new anyway, and only the video
            // page should start playback.
            view.setOnClickListener(null);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the video page registers this listener, so every click here plays getVideoUrl().
        playVideo(v, getVideoUrl());
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        JCVideoPlayer.v();
        // This undoes the FLAG_FULLSCREEN that playVideo set on the activity window when the
        // dialog opened.
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true for every key consumes all key events while the dialog is open. Only an
        // uncanceled back-key release closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && !event.isCanceled()) {
            dialog.dismiss();
        }
        return true;
    }

    private int getDialogTheme() {
        // A translucent, untitled, fullscreen theme, so the player dialog covers the whole screen.
        return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
    }
}
