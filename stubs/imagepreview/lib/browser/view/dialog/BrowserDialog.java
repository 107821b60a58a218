// Stand-in for the image-preview helper's dialog (imagepreview.lib.browser.view.dialog.BrowserDialog, also named
// image.preview.ui.viewer.ImagePreviewer and obfuscated g.d.a.b.c.b in the app; not on Maven Central): a full-screen
// dialog paging through an ImageBrowser's images; a tap on an image closes it.
package imagepreview.lib.browser.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import imagepreview.lib.browser.core.ImageBrowser;

public class BrowserDialog {

    private Context context;
    private ImageBrowser browser;
    private Dialog dialog;

    public BrowserDialog() {
    }

    public static BrowserDialog create(Activity activity) {
        BrowserDialog browserDialog = new BrowserDialog();
        browserDialog.context = activity;
        return browserDialog;
    }

    public void setAdapter(ImageBrowser browser) {
        this.browser = browser;
    }

    public void show() {
        Context ctx = context != null ? context : browser.getContainer().getContext();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(ctx);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return browser.getImageUrls().size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                browser.getImageAdapter().loadImage(imageView, browser.getImageUrls().get(position));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(browser.getCurrentPosition());
        dialog.setContentView(pager);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        if (browser.getDuration() > 0) {
            pager.setAlpha(0f);
            pager.animate().alpha(1f).setDuration(browser.getDuration());
        }
        dialog.show();
    }
}
