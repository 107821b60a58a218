/*
 * Shows a full-screen, swipeable viewer for a JSON array of image URLs, with a save button, a back
 * arrow and an "n/total" indicator over the pages. show builds one page per URL inside a
 * MyScrollLayout, and createImageView loads each page through Glide while a ProgressInterceptor
 * listener keyed by the URL passes download progress to the view. Saving runs SaveClickListener,
 * then SaveImageTarget, then saveBitmap, and the first of these reads imageUrls and scrollLayout,
 * so show must fill both fields first. One instance is reused, so each show replaces the dialog
 * and views left by the previous call.
 */
package com.quavatra.bill.module.bill.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.glide.ProgressInterceptor;
import com.glide.ProgressListener;
import com.quavatra.base.listener.OnPageChangeListener;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.view.ProgressImageView;
import com.quavatra.bill.R;
import com.quavatra.forum.util.RichTextHelper;
import com.quavatra.forum.view.MyScrollLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;

public class ImageViewerDialog {
    /**
     * Created on the first getInstance call and held in a static field, so every later call
     * returns it with the fields left by the last show.
     */
    private static ImageViewerDialog instance;
    private Dialog dialog;
    private RelativeLayout contentLayout;
    private TextView pageIndicator;
    /**
     * Package-visible because SaveClickListener reads its current screen to pick the image to
     * save.
     */
    MyScrollLayout scrollLayout;
    /**
     * Set by show; stays null until the first successful parse, and if parsing throws, the field
     * keeps whatever array it held before.
     */
    JSONArray imageUrls = null;

    private ImageViewerDialog() {
    }

    public static ImageViewerDialog getInstance() {
        if (instance == null) {
            instance = new ImageViewerDialog();
        }
        return instance;
    }

    /**
     * Builds one page image that fills its parent and is scaled to fit inside it without cropping.
     * The progress listener is registered before Glide starts the request, so the view can report
     * progress from the first bytes read.
     */
    private ImageView createImageView(Context context, final String url) {
        final ProgressImageView imageView = new ProgressImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The progress listener is keyed by URL and removed when the image is ready, when the load
        // fails, or when the viewer is dismissed.
        ProgressInterceptor.addListener(url, new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength) {
                imageView.setProgress(bytesRead, contentLength);
            }
        });
        Glide.with(context)
                .load(url)
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void setDrawable(Drawable drawable) {
                        super.setDrawable(drawable);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // A failed load removes the listener too, so a URL that never loads does
                        // not keep its listener until dismiss.
                        ProgressInterceptor.removeListener(url);
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        imageView.setProgress(-1, 100);
                        ProgressInterceptor.removeListener(url);
                    }
                });
        return imageView;
    }

    /**
     * Writes the bitmap as a JPEG at quality 50 into RichTextHelper.diarySavePath, creating the
     * directory first if it is absent. It returns the file's absolute path, or null when any step
     * throws IOException. The name is joined to the directory string as it is, so the directory
     * string must end with a separator for the file to land inside that directory.
     */
    final String saveBitmap(Context context, Bitmap bitmap, String fileName) {
        File file = new File(RichTextHelper.diarySavePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(RichTextHelper.diarySavePath + fileName);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws, and
                // the exception still reaches the catch below.
                fos.close();
            }

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            // Sent as a system broadcast so the media scanner picks up the new file.
            context.sendBroadcast(intent);

            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds and shows the viewer for the URLs in imageUrlsJson, opening on page index. The views
     * are created fresh on every call and stored in the fields.
     */
    public void show(Context context, String imageUrlsJson, int index) {
        dialog = new Dialog(context, R.style.FullHeightDialog);
        // A touch outside the window cancels the dialog, which also runs the dismiss listener set
        // below.
        dialog.setCanceledOnTouchOutside(true);
        contentLayout = new RelativeLayout(context);
        scrollLayout = new MyScrollLayout(context);
        // The scroll layout is added first so that the save button, back arrow and indicator added
        // after it are drawn on top.
        contentLayout.addView(scrollLayout);
        scrollLayout.setBackgroundColor(Color.BLACK);

        // save
        TextView save = new TextView(context);
        save.setText("保存");
        save.setTextColor(Color.WHITE);
        save.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        int paddingHor = DensityUtil.dip2px(10);
        // Vertical padding is a third of the horizontal: if dip2px(10) gives 30 px, the button
        // gets 30 px left and right and 10 px top and bottom.
        save.setPadding(paddingHor, paddingHor / 3, paddingHor, paddingHor / 3);
        save.setBackgroundResource(R.drawable.bg_gray_corner_solid);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Anchored to the bottom-right corner, inset by twice the 10 dp value, so 20 dp from each
        // edge.
        layoutParams.setMargins(0, 0, paddingHor * 2, paddingHor * 2);
        contentLayout.addView(save, layoutParams);
        save.setOnClickListener(new SaveClickListener(this, context));

        // back
        ImageView back = new ImageView(context);
        back.setImageResource(R.drawable.back);
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(30), DensityUtil.dip2px(30));
        backLayoutParams.setMargins(paddingHor * 2, paddingHor * 2, 0, 0);
        contentLayout.addView(back, backLayoutParams);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // page indicator
        pageIndicator = new TextView(context);
        pageIndicator.setTextColor(Color.WHITE);
        pageIndicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        paddingHor = DensityUtil.dip2px(10);
        pageIndicator.setPadding(paddingHor, paddingHor / 3, paddingHor, paddingHor / 3);
        pageIndicator.setBackgroundResource(R.drawable.bg_gray_corner_solid);
        RelativeLayout.LayoutParams pageIndicatorLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pageIndicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        pageIndicatorLayoutParams.setMargins(paddingHor * 2, 0, 0, paddingHor * 2);
        contentLayout.addView(pageIndicator, pageIndicatorLayoutParams);

        scrollLayout.setScreenChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageChanged(int which) {
                // which is zero-based, and the sum is done before the string join because + is
                // evaluated left to right: which 2 with 5 pages gives "3/5".
                pageIndicator.setText(which + 1 + "/" + scrollLayout.getChildCount());
            }
        });

        try {
            imageUrls = new JSONArray(imageUrlsJson);
            for (int i = 0; i < imageUrls.length(); ++i) {
                ImageView imageView = createImageView(context, imageUrls.get(i).toString());
                // Each image gets its own RelativeLayout page, and a tap anywhere on a page closes
                // the viewer.
                RelativeLayout rl = new RelativeLayout(context);
                rl.addView(imageView);
                scrollLayout.addView(rl);

                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The final copy lets the listener reach the array and ties the cleanup to this call's
        // URLs, even if a later show replaces imageUrls.
        final JSONArray shownUrls = imageUrls;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (shownUrls == null) {
                    return;
                }
                for (int i = 0; i < shownUrls.length(); ++i) {
                    ProgressInterceptor.removeListener(shownUrls.optString(i));
                }
            }
        });

        // Jumps to the requested page, then fills the indicator once; later updates come from the
        // page-change listener.
        scrollLayout.setScreen(index);
        pageIndicator.setText(scrollLayout.getCurrentScreen() + 1 + "/"
                + scrollLayout.getChildCount());

        // After show, the window's own attributes are changed in place to fill the screen,
        // anchored to the bottom. They are pushed back with onWindowAttributesChanged before the
        // content view is set.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.onWindowAttributesChanged(lp);
        dialog.setContentView(contentLayout);
    }
}
