/*
 * An image view that draws a bitmap decoded from its own src attribute, either cropped to a circle
 * or with rounded corners, in place of the base ImageView drawing. The constructor reads type,
 * bitmap and corner radius from XML attributes. onMeasure sizes the view from the bitmap plus
 * padding unless the parent fixes the size, and onDraw uses that measured size to build a masked
 * bitmap on each frame.
 */
package com.quavatra.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.quavatra.base.R;

public class CustomImageView extends AppCompatImageView {
    /** 图片类型: 圆形或者圆角 */
    private int type;
    /**
     * Values of the type attribute; the field defaults to 0, so a view without the attribute is
     * drawn as a circle.
     */
    private static final int TYPE_CIRCLE = 0;
    private static final int TYPE_ROUND = 1;

    private Bitmap source;
    /** attr 圆角半径 */
    private int borderRadius;

    private int viewWidth;
    private int viewHeight;

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyleAttr, 0);

        int n = array.getIndexCount();
        // Only attributes that are actually set are visited, so a missing borderRadius leaves the
        // field at 0 rather than 10 dp.
        for (int i = 0; i < n; i++) {

            int attr = array.getIndex(i);
            if (attr == R.styleable.CustomImageView_src) {

                source = BitmapFactory.decodeResource(getResources(), array.getResourceId(attr, 0));

            } else if (attr == R.styleable.CustomImageView_type) {

                type = array.getInt(attr, TYPE_CIRCLE);

            } else if (attr == R.styleable.CustomImageView_borderRadius) {

                borderRadius = array.getDimensionPixelSize(attr,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));

            }
        }

        // Returns the TypedArray for reuse; it must not be read after this.
        array.recycle();
    }

    /**
     * 裁切圆形图片
     */
    private Bitmap cropToCircle(Bitmap bitmap, int radius /* px */) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // radius is used as the side length: the bitmap is radius by radius and the circle drawn
        // into it has diameter radius.
        Bitmap dstBmp = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);
        canvas.drawCircle(radius / 2, radius / 2, radius / 2, paint);
        // 设置相交模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // With SRC_IN the bitmap's pixels survive only where the circle was painted, so everything
        // outside it stays transparent.
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return dstBmp;
    }

    /**
     * 裁切圆角图片
     */
    private Bitmap cropToRoundRect(Bitmap bitmap) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The output matches the view size while the mask matches the source size, so the corners
        // line up with the view only when the two sizes agree.
        Bitmap dstBmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);

        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectF, borderRadius, borderRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return dstBmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null) {
            return;
        }
        // Any type other than the two constants draws nothing.
        switch (type) {
            case TYPE_CIRCLE:
                int min = Math.min(viewWidth, viewHeight);
                // The scaled copy replaces source, so later measurements and draws use the square
                // size; e.g. a 300×200 view scales it to 200×200.
                source = Bitmap.createScaledBitmap(source, min, min, false);
                canvas.drawBitmap(cropToCircle(source, min), 0, 0, null);
                break;
            case TYPE_ROUND:
                canvas.drawBitmap(cropToRoundRect(source), 0, 0, null);
                break;

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY takes the parent's size. Otherwise the size is padding plus bitmap size, capped
        // under AT_MOST: padding 8 + 8 with a 200 px bitmap under AT_MOST 150 gives 150. With no
        // bitmap only padding counts.
        if(modeW == MeasureSpec.EXACTLY) {

            viewWidth = sizeW;

        } else {

            int expectW = getPaddingLeft() + getPaddingRight() + (source == null ? 0 : source.getWidth());
            if(modeW == MeasureSpec.AT_MOST) {
                viewWidth = Math.min(expectW, sizeW);
            } else {
                viewWidth = expectW;
            }
        }

        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);
        if(modeH == MeasureSpec.EXACTLY) {

            viewHeight = sizeH;

        } else {

            int expectH = getPaddingTop() + getPaddingBottom() + (source == null ? 0 : source.getHeight());
            if(modeH == MeasureSpec.AT_MOST) {
                viewHeight = Math.min(expectH, sizeH);
            } else {
                viewHeight = expectH;
            }
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }
}
