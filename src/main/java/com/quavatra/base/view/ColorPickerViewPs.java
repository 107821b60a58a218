/*
 * A hue-and-brightness color picker drawn around a canvas origin moved to the view's centre and 50
 * px up. A filled centre circle shows the current color, a sweep-gradient ring around it picks
 * hue, and a horizontal bar below blends black, the picked hue and white. Touch handling converts
 * each event into that same shifted frame and decides which region was hit. It then updates the
 * centre paint's color and the press flags and invalidates, so onDraw repaints from that shared
 * state. Pressing the centre circle and releasing inside it reports the shown color through
 * ColorSelectListener.
 */
package com.quavatra.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerViewPs extends View {
    /** 宽高 */
    private int viewHeight = 1000, viewWidth = 1000;
    /** 色环 */
    private Paint ringPaint;
    private float ringRadius;
    private int[] hueColors;
    /**
     * Set on ACTION_DOWN; a move changes hue only while the gesture both started in the ring and
     * is still inside it.
     */
    private boolean inRingPressed = true;
    /** 选择的颜色显示区域 */
    private Paint centerPaint;
    private float centerRadius;
    private Paint borderPaint;
    /** 亮度选择条 */
    private int[] brightnessColors;
    private Shader shader;
    private Paint barPaint;
    /**
     * Bar edges in the shifted canvas frame; barLeft equals -barRight, so the bar is centred on x
     * = 0.
     */
    private float barLeft, barTop, barRight, barBottom;
    private boolean inBarPressed;

    /** 高亮状态 */
    private boolean highlighted;
    /** 微亮状态 */
    private boolean softened;

    private ColorSelectListener listener;

    public interface ColorSelectListener {
        public abstract void onColorPicked(int color);
    }

    private int lerpInt(int a, int b, float fraction) {
        return a + Math.round(fraction * (b - a));
    }

    private boolean isInsideCircle(float x, float y, float r) {
        // Compares squared distance with squared radius; the π factor on both sides cancels out.
        return (x * x + y * y) * Math.PI < r * Math.PI * r;
    }

    private boolean isInsideRing(float x, float y, float r1, float r2) {
        // r1 is the outer edge of the ring's stroke and r2 the inner edge; the point must fall
        // strictly between them.
        double v = (x * x + y * y) * Math.PI;
        return v < r1 * Math.PI * r1 && v > r2 * Math.PI * r2;
    }

    /**
     * 判断点是否在亮度选择条内
     *
     * @param x 点x坐标
     * @param y 点y坐标
     */
    private boolean isInsideBar(float x, float y) {
        return x <= barRight && x >= barLeft && y <= barBottom && y >= barTop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 根据触摸获取的位置, 换算为原始的坐标
        float ex = event.getX() - viewWidth / 2;
        // Subtracting half the view size and adding 50 undoes the translate in onDraw, so ex/ey
        // are in drawing coordinates, e.g. a touch at (500, 450) becomes the origin.
        float ey = event.getY() - viewHeight / 2 + 50;

        // 是否在环内
        boolean inRing = isInsideRing(ex, ey, ringRadius + ringPaint.getStrokeWidth() / 2,
                ringRadius - ringPaint.getStrokeWidth() / 2);
        // 是否在圆内
        boolean inCircle = isInsideCircle(ex, ey, centerRadius);
        // 是否在亮度选择条内
        boolean inBar = isInsideBar(ex, ey);

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // Press flags are latched here and cleared only on UP or CANCEL, so dragging from
                // the bar into the ring does not change hue.
                inRingPressed = inRing;
                inBarPressed = inBar;
                highlighted = inCircle;

                // 按下时同样按移动处理
            case MotionEvent.ACTION_MOVE:
                if (inRingPressed && inRing) {

                    // atan2 gives -π..π from the positive x axis; dividing by 2π and wrapping
                    // negatives gives a fraction in 0..1, e.g. straight up on screen (ey < 0) is
                    // -π/2, then -0.25, then 0.75.
                    float angle = (float) Math.atan2(ey, ex);
                    double unitAngle = Math.PI * 2;
                    float unit = (float) (angle / unitAngle);
                    if (unit < 0) {
                        unit += 1;
                    }
                    // The ring's SweepGradient spreads hueColors around the same angle from the
                    // same axis, so this fraction picks the color under the finger.
                    centerPaint.setColor(sweepColor(hueColors, unit));

                    Log.v("ColorPickerViewPs", "色环内, 坐标: " + ex + "," + ey);

                } else if (inBarPressed && inBar) {

                    // Only x matters for the bar blend; inBar has already checked y.
                    centerPaint.setColor(linearColor(brightnessColors, ex));
                }

                Log.v("ColorPickerViewPs", "[MOVE] 高亮: " + highlighted +
                        "微亮: " + softened + " 中心: " + inCircle);

                // A gesture that began in the circle is highlighted while inside it and softened
                // while outside it. Coming back in from the softened state highlights it again. A
                // gesture that did not start in the circle never sets either flag.
                if ((highlighted && inCircle) || (softened && inCircle)) {
                    highlighted = true;
                    softened = false;
                } else if (highlighted || softened) {
                    highlighted = false;
                    softened = true;
                } else {
                    highlighted = false;
                    softened = false;
                }

                break;
            case MotionEvent.ACTION_UP:

                // Fires only when the gesture began in the centre circle and ends inside it;
                // dragging out and back in still counts.
                if (highlighted && inCircle && null != listener) {
                    // 点击选择结束
                    listener.onColorPicked(centerPaint.getColor());
                }

                if (inRingPressed) inRingPressed = false;
                if (inBarPressed) inBarPressed = false;
                if (highlighted) highlighted = false;
                if (softened) softened = false;

                break;

            case MotionEvent.ACTION_CANCEL:
                inRingPressed = false;
                inBarPressed = false;
                highlighted = false;
                softened = false;
                break;

            // Other actions return without redrawing.
            default:
                return true;
        }

        invalidate();

        return true;
    }

    /**
     * 获取触点处色环颜色
     * @param unit 大于0, 小于1
     */
    private int sweepColor(int[] colors, float unit) {

        // The ends clamp to the first and last stops, both red here, so the colors meet without a
        // seam at angle 0.
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }
        // Interpolates between neighbouring stops: with seven hue stops, unit 0.25 gives position
        // 1.5, so i = 1 and p = 0.5, halfway between MAGENTA and BLUE in each channel.
        float position = unit * (colors.length - 1);
        int i = (int) position;
        float p = position - i;
        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = lerpInt(Color.alpha(c0), Color.alpha(c1), p);
        int r = lerpInt(Color.red(c0), Color.red(c1), p);
        int g = lerpInt(Color.green(c0), Color.green(c1), p);
        int b = lerpInt(Color.blue(c0), Color.blue(c1), p);
        return Color.argb(a, r, g, b);
    }

    private int linearColor(int[] colors, float ex) {

        // The bar is split at x = 0: the left half blends colors[0] to colors[1] and the right
        // half blends colors[1] to colors[2]. With barRight = 340, ex = -170 gives x = 170 and p =
        // 0.5, halfway from black to the middle color, and ex = 170 gives p = 0.5 from the middle
        // color to white.
        int c0 = 0, c1 = 1;
        float x = 0;
        if (ex < 0) {
            c0 = 0;
            c1 = 1;
            x = ex + barRight;
        } else {
            c0 = 1;
            c1 = 2;
            x = ex;
        }
        // p stays within 0..1 because callers pass only an ex inside the bar, whose half-width is
        // barRight.
        float p = x / barRight;
        int a = lerpInt(Color.alpha(colors[c0]), Color.alpha(colors[c1]), p);
        int r = lerpInt(Color.red(colors[c0]), Color.red(colors[c1]), p);
        int g = lerpInt(Color.green(colors[c0]), Color.green(colors[c1]), p);
        int b = lerpInt(Color.blue(colors[c0]), Color.blue(colors[c1]), p);
        return Color.argb(a, r, g, b);
    }

    public ColorPickerViewPs(Context context) {
        this(context, null);
    }

    /**
     * This constructor sets up the paints and geometry. The one-argument constructor delegates
     * here.
     */
    public ColorPickerViewPs(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // These minimums are what the unspecified-mode measurement in onMeasure resolves to, 1000
        // px each way.
        setMinimumHeight(viewHeight);
        setMinimumWidth(viewWidth);

        // 色环
        hueColors = new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
        // Centred at (0, 0) because onDraw translates the canvas to the picker's centre before
        // drawing the ring.
        SweepGradient sweepGradient = new SweepGradient(0.0f, 0.0f, hueColors, null);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(sweepGradient);
        ringPaint.setStyle(Paint.Style.STROKE);
        float strokeWidth = 50;
        ringPaint.setStrokeWidth(strokeWidth);
        // With the 1000 px width and 50 px stroke this is 350 - 35 = 315 px, measured to the
        // middle of the stroke.
        ringRadius = (viewWidth / 2) * 0.7f - ringPaint.getStrokeWidth()*0.7f;

        // 选择的颜色显示区域
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.parseColor("#3F51B5"));
        strokeWidth = 5;
        centerPaint.setStrokeWidth(strokeWidth);

        final float PRECISION = 0.6f;
        // The centre circle fills 60% of the space inside the ring's inner edge: (315 - 25) * 0.6
        // = 174 px.
        centerRadius = (ringRadius - ringPaint.getStrokeWidth() / 2) * PRECISION;

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#FF4081"));
        strokeWidth = 5;
        borderPaint.setStrokeWidth(strokeWidth);

        // 亮度选择条
        brightnessColors = new int[]{Color.BLACK, centerPaint.getColor(), Color.WHITE};

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokeWidth = 5;
        barPaint.setStrokeWidth(strokeWidth);
        // The bar spans the ring's full outer width (±340 px), sits just below the ring, and is 50
        // px tall.
        barLeft = -ringRadius - ringPaint.getStrokeWidth()*0.5f;
        barTop = ringRadius + ringPaint.getStrokeWidth()*0.5f + borderPaint.getStrokeMiter()*0.5f + 15;
        barRight = ringRadius + ringPaint.getStrokeWidth()*0.5f;
        barBottom = barTop + 50;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Raw pixel counts carry no mode bits, so they are read as UNSPECIFIED specs and the
        // measured size falls back to the minimum set in the constructor.
        super.onMeasure(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 画布移动
        canvas.translate(viewWidth / 2, viewHeight / 2 - 50);

        // 绘制中心颜色显示区圆
        canvas.drawCircle(0, 0, centerRadius, centerPaint);

        // Draws the outline around the centre circle, opaque while highlighted and partly
        // transparent while softened. The paint is shared with the fill, so its style and color
        // are put back afterwards.
        if (highlighted || softened) {

            // 获取颜色显示区颜色
            int centerColor = centerPaint.getColor();
            // 修改画笔为空心
            centerPaint.setStyle(Paint.Style.STROKE);
            if (highlighted) {

                centerPaint.setAlpha(0xFF);
            } else if (softened) {
                centerPaint.setAlpha(0x90);
            }

            canvas.drawCircle(0, 0, centerRadius + centerPaint.getStrokeWidth(), centerPaint);
            // 画笔改为实心
            centerPaint.setStyle(Paint.Style.FILL);
            // 恢复颜色
            centerPaint.setColor(centerColor);
        }

        canvas.drawOval(new RectF(-ringRadius, -ringRadius, ringRadius, ringRadius), ringPaint);

        // The bar's middle stop follows the hue only while the ring is pressed, so picking on the
        // bar does not shift the bar's own midpoint.
        if (inRingPressed) {
            brightnessColors[1] = centerPaint.getColor();
        }

        // Rebuilt on each frame so the gradient reflects the current middle stop.
        shader = new LinearGradient(barLeft, 0, barRight, 0, brightnessColors, null, Shader.TileMode.MIRROR);
        barPaint.setShader(shader);
        canvas.drawRect(barLeft, barTop, barRight, barBottom, barPaint);

        // The border lines are offset by half a stroke so they sit just outside the bar, and they
        // run a full stroke past its ends to close the corners.
        float borderStroke = borderPaint.getStrokeWidth();
        float halfStroke = borderStroke/2;

        // 左竖线
        canvas.drawLine(barLeft-halfStroke, barTop-borderStroke,
                barLeft-halfStroke, barBottom+borderStroke, borderPaint);
        // 上长横线
        canvas.drawLine(barLeft-borderStroke, barTop-halfStroke,
                barRight+borderStroke, barTop-halfStroke, borderPaint);
        // 右竖线
        canvas.drawLine(barRight+halfStroke, barTop-borderStroke,
                barRight+halfStroke, barBottom+borderStroke, borderPaint);
        // 底长横线
        canvas.drawLine(barLeft-borderStroke, barBottom+halfStroke,
                barRight+borderStroke, barBottom+halfStroke, borderPaint);

        super.onDraw(canvas);
    }

    /**
     * 外部使用监听设置
     */
    public void setColorSelectListener(ColorSelectListener listener) {
        this.listener = listener;
    }
}
