/*
 * Draws an animated circular progress arc by delegating each frame to a ProgressEngine, while this
 * class owns the Paint, the inset arc bounds and the running flag. The builder gathers stroke,
 * colors, speeds, sweep angle, duration and interpolators into a ProgressSpec, and the private
 * constructor configures the Paint from it before choosing an engine. updateEngine picks a
 * SimpleEngine when DrawableUtils reports power-save mode and a DefaultEngine built from the spec
 * otherwise, and start re-checks this on every call. Engines get the drawable itself, whose
 * getPaint and getArcBounds expose the Paint and arc rectangle, and draw does nothing while
 * stopped.
 */
package com.quavatra.base.view.circleprogress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.quavatra.base.util.DensityUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressLint("NewApi")
public class CircularProgressDrawable extends Drawable implements Animatable {
    /**
     * Set by start and cleared by stop, and it alone decides whether draw delegates to the engine.
     */
    private boolean running;
    private PowerManager powerManager;
    private ProgressEngine engine;
    private Paint paint;
    /**
     * Arc rectangle inset from the drawable bounds by half the stroke width, updated in
     * onBoundsChange and handed out by getArcBounds.
     */
    private final RectF bounds = new RectF();
    private ProgressSpec spec;
    private CircularProgressDrawable(PowerManager powerManager, ProgressSpec spec) {
        this.spec = spec;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(spec.strokeWidth);
        // A single segment gets round ends, and more than one gets butt ends; only the first color
        // is applied here, so colors needs at least one entry.
        paint.setStrokeCap(spec.segmentCount == 1 ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setColor(spec.colors[0]);
        this.powerManager = powerManager;
        // The engine is chosen last, once paint and spec are set, since each engine is constructed
        // with this drawable and, for DefaultEngine, the spec.
        updateEngine();
    }
    @Override
    public void draw(Canvas canvas) {
        // While stopped nothing is drawn at all, so the drawable shows blank rather than a frozen
        // arc.
        if (isRunning()) {
            engine.draw(canvas, paint);
        }
    }
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // With strokeWidth 12 the inset is 6 + 0.5 = 6.5, so bounds 0..100 become 6.5..93.5 and
        // the whole stroke stays inside the drawable.
        float borderWidthHalf = spec.strokeWidth / 2f + 0.5f;
        this.bounds.left = bounds.left + borderWidthHalf;
        this.bounds.right = bounds.right - borderWidthHalf;
        this.bounds.top = bounds.top + borderWidthHalf;
        this.bounds.bottom = bounds.bottom - borderWidthHalf;
    }
    @Override
    public void start() {
        // Power-save mode is re-read on every start, so a change since the last start swaps the
        // engine before it runs.
        updateEngine();
        engine.start();
        running = true;
        // Requests a redraw so draw runs now that running is true.
        invalidateSelf();
    }
    private void updateEngine() {
        if (DrawableUtils.isPowerSaveMode(powerManager)) {
            // An engine of the right kind is kept, a mismatched one is stopped before being
            // replaced, and the first call just creates one.
            if (engine == null || !(engine instanceof SimpleEngine)) {
                if (engine != null) {
                    engine.stop();
                }
                engine = new SimpleEngine(this);
            }
        } else {
            // Any engine that is not a SimpleEngine counts as the normal kind and is kept.
            if (engine == null || engine instanceof SimpleEngine) {
                if (engine != null) {
                    engine.stop();
                }
                engine = new DefaultEngine(this, spec);
            }
        }
    }
    /**
     * Stops the progress animation if the caller is not associated with a valid view
     * anymore.
     */
    public void stopIfUnattached() {
        if (getCallback() == null) {
            stop();
        }
        // Invalidation happens whether or not the animation was stopped.
        invalidateSelf();
    }
    @Override
    public void stop() {
        running = false;
        // engine is never null here because the constructor already called updateEngine.
        engine.stop();
        invalidateSelf();
    }
    @Override
    public boolean isRunning() {
        return running;
    }
    /**
     * Returns the field itself, so changes made through it alter what this drawable draws.
     */
    public Paint getPaint() {
        return paint;
    }
    public RectF getArcBounds() {
        return bounds;
    }
    /**
     * Source-only marker with no members, applied to the builder's segmentCount.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style {}
    public static class CircularProgressBuilder {
        /**
         * Static instances shared by every builder; the rotation and sweep interpolators start
         * from these and the builder has no setters for them.
         */
        private static final Interpolator linearInterpolator = new LinearInterpolator();
        private static final Interpolator easeInterpolator = new EaseInterpolator();
        private PowerManager powerManager;
        private int[] colors;
        private int minSweepAngle;
        private int duration;
        private float strokeWidth;
        private float rotationSpeed;
        private float sweepSpeed;
        private Interpolator rotationInterpolator = linearInterpolator;
        private Interpolator sweepInterpolator = easeInterpolator;
        @Style
        int segmentCount;
        public CircularProgressBuilder(Context ctx) {
            this(ctx,false);
        }
        public CircularProgressBuilder(Context ctx, boolean alternated) {
            applyConfig(ctx, alternated);
        }
        /**
         * Defaults are a 4 dp stroke, both speeds 1, minimum sweep angle 20, duration 300 and one
         * segment, and the alternated flag only changes the single default color.
         */
        private void applyConfig(Context ctx, boolean alternated) {
            this.strokeWidth = DensityUtil.dpToPx(4);
            this.sweepSpeed = 1f;
            this.rotationSpeed = 1f;
            if (alternated) {
                this.colors = new int[] { 0xFF0000FF };
                this.minSweepAngle = 20;
                this.duration = 300;
            } else {
                this.colors = new int[] { 0xFF33B5E5 };
                this.minSweepAngle = 20;
                this.duration = 300;
            }
            this.segmentCount = 1;
            this.powerManager = DrawableUtils.getPowerManager(ctx);
        }
        public CircularProgressBuilder setColor(int color) {
            // Replaces the colors with a one-element array without going through
            // DrawableUtils.checkColors.
            this.colors = new int[] { color };
            return this;
        }
        public CircularProgressBuilder setColors(int[] colors) {
            DrawableUtils.checkColors(colors);
            // The caller's array is stored as given, not copied here.
            this.colors = colors;
            return this;
        }
        public CircularProgressBuilder setSweepSpeed(float sweepSpeedScale) {
            DrawableUtils.checkSpeed(sweepSpeedScale);
            this.sweepSpeed = sweepSpeedScale;
            return this;
        }
        public CircularProgressBuilder setRotationSpeed(float rotationSpeedScale) {
            DrawableUtils.checkSpeed(rotationSpeedScale);
            this.rotationSpeed = rotationSpeedScale;
            return this;
        }
        public CircularProgressBuilder setMinSweepAngle(int angle) {
            DrawableUtils.checkNonNegative(angle);
            this.minSweepAngle = angle;
            return this;
        }
        public CircularProgressBuilder setDuration(int duration) {
            DrawableUtils.checkNonNegative(duration);
            this.duration = duration;
            return this;
        }
        public CircularProgressBuilder setStrokeWidth(float strokeWidth) {
            DrawableUtils.checkStrokeWidth(strokeWidth, "StrokeWidth");
            this.strokeWidth = strokeWidth;
            return this;
        }
        /**
         * Each call makes a new spec and drawable from the current settings, so one builder can
         * produce several drawables.
         */
        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(
                    powerManager,
                    new ProgressSpec(rotationInterpolator, sweepInterpolator, strokeWidth, colors, sweepSpeed, rotationSpeed, minSweepAngle, duration, segmentCount)
            );
        }
    }
}
