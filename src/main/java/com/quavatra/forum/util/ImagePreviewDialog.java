/*
 * Shows an image full screen in a dialog built in code. A black MyScrollLayout holds a layout
 * wrapping an ImageView that ImageLoader fills from url, and a back-arrow button sits over the
 * top-left corner. Tapping the button, the image area or anywhere outside the dialog dismisses it.
 * The dialog is shown first, then its window is stretched to fill the screen, and the view tree is
 * attached last.
 */
package com.quavatra.forum.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatra.base.util.DensityUtil;
import com.quavatra.forum.R;
import com.quavatra.forum.view.MyScrollLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImagePreviewDialog {

    public static void showImagePreview(Context context,String url) {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog

        final RelativeLayout rootView = new RelativeLayout(context);
        MyScrollLayout scrollLayout = new MyScrollLayout(context);
        rootView.addView(scrollLayout);
        scrollLayout.setBackgroundColor(Color.BLACK);
        // 10 dp base unit: the close button gets twice that, 20 dp, as its top and left margins,
        // and is 30 dp square.
        int padding = DensityUtil.dp2px(10);

        ImageView closeBtn = new ImageView(context);
        closeBtn.setImageResource(R.drawable.back);
        RelativeLayout.LayoutParams closeBtnParam = new RelativeLayout.LayoutParams(DensityUtil.dp2px(30), DensityUtil.dp2px(30));
        closeBtnParam.setMargins(padding * 2, padding * 2, 0, 0);
        // Added after the scroll layout, so RelativeLayout draws it above the image.
        rootView.addView(closeBtn, closeBtnParam);

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


        // Loading is asynchronous; the dialog opens at once and the picture appears when loading
        // finishes.
        ImageLoader.getInstance().displayImage(url, imageView);
        RelativeLayout container = new RelativeLayout(context);
        container.addView(imageView);
         scrollLayout.addView(container);
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        // Window attributes are read after show() and pushed back through
        // onWindowAttributesChanged, so the window fills the full width and height.
        WindowManager.LayoutParams layoutParam = dialog.getWindow().getAttributes();
        layoutParam.gravity = Gravity.BOTTOM;
        layoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParam.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.onWindowAttributesChanged(layoutParam);

        dialog.setContentView(rootView);
    }
}
