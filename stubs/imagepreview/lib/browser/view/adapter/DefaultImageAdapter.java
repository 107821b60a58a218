// Stand-in for the image-preview helper's page loader (imagepreview.lib.browser.view.adapter.DefaultImageAdapter,
// obfuscated g.d.a.b.d.a in the app; not on Maven Central): loads one image into a page with Universal Image Loader.
package imagepreview.lib.browser.view.adapter;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class DefaultImageAdapter {

    /** url may be a web address, a UIL uri or a plain file path. */
    public void loadImage(ImageView imageView, String url) {
        if (url != null && url.startsWith("/")) {
            url = "file://" + url;
        }
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
