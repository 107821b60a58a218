/*
 * Builds image-loader display settings and a helper that tints drawables. The rounded preset
 * rounds corners through the library's own displayer. The avatar preset shows the default user
 * icon while loading, for an empty URI and on failure. It hands each loaded bitmap to the nested
 * displayer, which wraps the bitmap in a drawable painted as an ellipse filling its bounds. Both
 * presets cache in memory and on disk, decode as ARGB_8888 and honour EXIF orientation.
 */
package app.phonebind;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.quavatra.base.util.DensityUtil;
import com.quavatra.forum.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class ImageOptions {

    public static DisplayImageOptions createRoundedOptions() {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.resetViewBeforeLoading(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        // DensityUtil.dpToPx is applied to 5.0 before the result reaches the displayer as its
        // corner radius.
        optionsBuilder.displayer(new RoundedBitmapDisplayer(DensityUtil.dpToPx(5.0F)));
        optionsBuilder.considerExifParams(true);
        return optionsBuilder.build();
    }

    public static DisplayImageOptions createAvatarOptions() {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.default_user_icon);
        optionsBuilder.showImageForEmptyUri(R.drawable.default_user_icon);
        optionsBuilder.showImageOnFail(R.drawable.default_user_icon);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.resetViewBeforeLoading(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        // The overridden display method never uses the radius given here: it crops by the
        // inherited margin and rounds to an ellipse instead.
        optionsBuilder.displayer(new RoundedDisplayer(0));
        optionsBuilder.considerExifParams(true);
        return optionsBuilder.build();
    }

    /**
     * DrawableCompat.wrap can return an object other than the one passed in, and the tint list is
     * set on that wrapper, so callers must use the returned drawable.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public static class RoundedDisplayer extends RoundedBitmapDisplayer {

        public RoundedDisplayer(int cornerRadiusPixels) {
            super(cornerRadiusPixels);
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware,
                      LoadedFrom loadedFrom) {
            // margin is inherited from RoundedBitmapDisplayer and becomes the crop amount of the
            // new drawable, not a corner radius.
            imageAware.setImageDrawable(new RoundedDrawable(bitmap, margin));
        }

        // Draws the bitmap clipped to an ellipse filling the bounds
        public class RoundedDrawable extends Drawable {
            /**
             * Refilled on every bounds change. draw uses its half width and half height as corner
             * radii, which makes the rounded rectangle an ellipse: a 100x60 area gets radii 50 and
             * 30.
             */
            private final RectF bounds = new RectF();
            /**
             * With an inset of 0 the ellipse touches all four edges of the bounds.
             */
            private final int inset = 0;

            private final BitmapShader shader;
            private final Paint paint;

            /**
             * The part of the bitmap, in bitmap pixels, that the shader matrix maps onto bounds.
             */
            private RectF destRect;

            public RoundedDrawable(Bitmap bitmap, int cornerRadius) {
                // CLAMP repeats edge pixels wherever the mapped area falls outside the bitmap.
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                // Trims cornerRadius pixels from every side: a 200x100 bitmap with 10 gives the
                // rectangle from (10,10) to (190,90).
                destRect = new RectF(cornerRadius, cornerRadius, bitmap.getWidth() - cornerRadius, bitmap.getHeight() - cornerRadius);

                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(shader);
            }

            @Override
            public void draw(Canvas canvas) {
                canvas.drawRoundRect(bounds, bounds.width() / 2.0f, bounds.height() / 2.0f, paint);
            }

            @Override
            protected void onBoundsChange(Rect bounds) {
                super.onBoundsChange(bounds);
                this.bounds.set(inset, inset, bounds.width() - inset, bounds.height() - inset);
                Matrix shaderMatrix = new Matrix();
                // FILL scales each axis on its own, so a bitmap whose shape differs from the view
                // is stretched rather than cropped. The matrix is rebuilt here because draw relies
                // on the shader already being placed.
                shaderMatrix.setRectToRect(destRect, this.bounds, Matrix.ScaleToFit.FILL);
                shader.setLocalMatrix(shaderMatrix);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
                paint.setColorFilter(cf);
            }

            @Override
            public int getOpacity() {
                // Translucent because the corners outside the ellipse are left unpainted.
                return PixelFormat.TRANSLUCENT;
            }
        }
    }
}
