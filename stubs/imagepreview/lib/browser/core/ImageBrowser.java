// Stand-in for the image-preview helper the shop code names under several made-up packages
// (imagepreview.lib.browser, image.preview.ui.viewer, obfuscated g.d.a.*; not on Maven Central): an image list shown
// page by page in a full-screen dialog.
package imagepreview.lib.browser.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import imagepreview.lib.browser.view.adapter.DefaultImageAdapter;
import imagepreview.lib.browser.view.dialog.BrowserDialog;

public class ImageBrowser {

    private List<String> imageUrls = new ArrayList<>();
    private List<String> thumbnailUrls = new ArrayList<>();
    private DefaultImageAdapter imageAdapter = new DefaultImageAdapter();
    private BrowserDialog dialog = new BrowserDialog();
    private boolean enabled = true;
    private long duration;
    private ViewGroup container;
    private int currentPosition;

    private ImageBrowser() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public DefaultImageAdapter getImageAdapter() {
        return imageAdapter;
    }

    public long getDuration() {
        return duration;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    /** Opens the browser's dialog at the image of position. */
    public void show(int position) {
        if (!enabled) {
            return;
        }
        currentPosition = position;
        dialog.setAdapter(this);
        dialog.show();
    }

    /**
     * In a ListView or GridView container, a tap on a view of id viewId opens the browser at that row's position
     * (header rows counted, so a header may stand for the first image). Rows of other containers open the browser
     * themselves through a BrowserDialog.
     */
    private void hookClicks(final int viewId) {
        if (!(container instanceof AdapterView)) {
            return;
        }
        final AdapterView<?> list = (AdapterView<?>) container;
        final View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(list.getPositionForView(v));
            }
        };
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(viewId);
            if (view != null) {
                view.setOnClickListener(open);
            }
        }
        list.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                View view = child.findViewById(viewId);
                if (view != null) {
                    view.setOnClickListener(open);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    public static class Builder {

        private final ImageBrowser browser = new ImageBrowser();

        public Builder setImageUrls(List<String> urls) {
            browser.imageUrls = urls;
            return this;
        }

        public Builder setThumbnailUrls(List<String> urls) {
            browser.thumbnailUrls = urls;
            return this;
        }

        public Builder setImageAdapter(DefaultImageAdapter adapter) {
            browser.imageAdapter = adapter;
            return this;
        }

        public Builder setDialog(BrowserDialog dialog) {
            browser.dialog = dialog;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            browser.enabled = enabled;
            return this;
        }

        /** Fade-in time of the dialog's images, in ms. */
        public Builder setDuration(long duration) {
            browser.duration = duration;
            return this;
        }

        /** The browser's images are the views of id viewId inside container. */
        public ImageBrowser attach(ViewGroup container, int viewId) {
            browser.container = container;
            browser.hookClicks(viewId);
            return browser;
        }
    }
}
