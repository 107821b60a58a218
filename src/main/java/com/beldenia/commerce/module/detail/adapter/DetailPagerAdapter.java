/*
 * Builds the swipeable picture pager on a detail screen and plays an optional video from it. The
 * detailJson string decides the mode: when its type is video, page 0 shows the preview image with
 * a start icon and the picture pages shift right by one. Tapping that page builds one full-screen
 * dialog holding a JCVideoPlayerStandard, reuses it on later taps, and makes the activity window
 * full screen. Dismissing the dialog, by the back key or the player's back button, releases all
 * videos and clears that flag again.
 */
package com.beldenia.commerce.module.detail.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quavatra.base.util.DisplayInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.beldenia.commerce.R;
import com.beldenia.commerce.helper.ImageOptions;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPagerAdapter extends PagerAdapter implements View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {

    private List<String> pictureUrls;
    /**
     * Created on the first playVideo call and kept for the adapter's lifetime, together with
     * player. The null check in playVideo relies on both being set at the same time.
     */
    private Dialog dialog;
    private JCVideoPlayerStandard player;
    private Activity activity;
    private String detailJson;

    public DetailPagerAdapter(Activity activity, String detailJson, List<String> pictureUrls) {
        this.pictureUrls = pictureUrls;
        this.detailJson = detailJson;
        this.activity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.commerce_detail_pic_adapter, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.setImageDrawable(new ColorDrawable(0xFFe0e0e0));
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The inflated view is the page key returned to the pager; destroyItem and
        // isViewFromObject rely on that identity.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView startImg = (ImageView) view.findViewById(R.id.start);
        if (position == 0 && hasVideo()) {
            startImg.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(getPreviewImage(), img, ImageOptions.buildImageOptions());
            // Clicks on this page reach onClick, which plays the video URL read from detailJson.
            view.setOnClickListener(this);
        } else {
            if (hasVideo()) {
                // With a video, page n shows pictureUrls[n - 1], so page 1 shows the first
                // picture; without a video, pages map one to one.
                ImageLoader.getInstance().displayImage(pictureUrls.get(position - 1), img, ImageOptions.buildImageOptions());
            } else {
                ImageLoader.getInstance().displayImage(pictureUrls.get(position), img, ImageOptions.buildImageOptions());
            }
            startImg.setVisibility(View.GONE);
            view.setOnClickListener(null);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        String videoUrl = getVideoUrl();
        playVideo(v, videoUrl);
    }

    private int getDialogTheme() {
        // API level 20 and above get the fullscreen translucent theme; level 19 and below only
        // drop the title bar.
        return Build.VERSION.SDK_INT > 19 ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        if (pictureUrls == null) return 0;
        // The count is the pictures plus one video page, so 3 URLs and a video give 4 pages. A
        // null list gives 0 even when a video is present.
        int count = pictureUrls.size();
        if (hasVideo()) {
            count++;
        }
        return count;
    }

    /**
     * Re-parses detailJson on every call. Unparseable JSON or a missing type key counts as no
     * video, because getString throws and the exception is only logged.
     */
    private boolean hasVideo() {
        if (TextUtils.isEmpty(detailJson)) {
            return false;
        }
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

    /**
     * Returns an empty string when detailJson is not of video type, lacks preImg or fails to
     * parse.
     */
    public String getPreviewImage() {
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
    public void onDismiss(DialogInterface dialog) {
        // Stops any playing video, so closing the dialog also ends playback.
        JCVideoPlayer.releaseAllVideos();
        // Clears the full-screen flag on the activity given to the constructor, while playVideo
        // set it on the activity of the clicked view.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void playVideo(View view, String videoUrl) {
        // The player and dialog are built once; later taps reuse them and only load a new URL.
        if (dialog == null) {
            player = new JCVideoPlayerStandard(view.getContext());
            player.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(player.getContext(), getDialogTheme());
            dialog = alertDialogBuilder.create();
            dialog.setOnShowListener(this);
            dialog.setOnKeyListener(this);
            dialog.setOnDismissListener(this);
        }

        // setContentView runs after show so that the player replaces the content AlertDialog
        // installs when it is first created.
        dialog.show();
        Activity activity = (Activity) view.getContext();
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(player);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = DisplayInfo.screenHeight;

        dialog.onWindowAttributesChanged(layoutParams);
        player.setUp(videoUrl, 2, "");
        player.startVideo();
        final String previewImg = getPreviewImage();
        //调整图片的缩放
        ImageLoader.getInstance().displayImage(previewImg, player.thumbImageView, ImageOptions.buildImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                float w = DisplayInfo.screenWidth;
                float h = DisplayInfo.screenHeight;
                float rateScreen = w / h;
                float rate = (float) bitmap.getWidth() / bitmap.getHeight();
                // Compares width/height ratios. On a 1080x1920 screen (0.5625), a 1600x900 image
                // (1.78) is wider than the screen and is fitted whole, while a 600x1200 image
                // (0.5) is cropped to fill.
                if (rateScreen < rate) {
                    player.thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    player.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingStarted(String s, View view) {

            }
        });

    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    /**
     * 拦截物理返回键, 禁止 Activity 消失
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only a completed, non-cancelled back press closes the dialog. Returning true consumes
        // every key, including the back key's down event, so none reach the dialog's default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
            dialog.dismiss();
        }
        return true;
    }
}
