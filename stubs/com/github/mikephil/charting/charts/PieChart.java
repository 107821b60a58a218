// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (JitPack only, not on Maven Central).
// A View that draws the slices of its PieData as a ring, each label beside its slice and the centre text inside.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Extends View rather than MPAndroidChart's chart base classes, so there is no legend,
 * description, touch handling, animation or value text.
 */
public class PieChart extends View {

    private PieData data;
    private CharSequence centerText;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.6f;
        textPaint.setTextSize(11 * density);
        textPaint.setColor(Color.DKGRAY);
        // With no data, only the white hole is drawn, where MPAndroidChart draws its no-data text
        // instead.
        if (data != null) {
            PieDataSet set = data.getDataSet();
            List<PieEntry> entries = set.getEntries();
            List<Integer> colors = set.getColors();
            float total = 0;
            for (PieEntry entry : entries) {
                total += entry.getValue();
            }
            if (total > 0) {
                oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
                float start = -90;
                for (int i = 0; i < entries.size(); i++) {
                    PieEntry entry = entries.get(i);
                    float sweep = entry.getValue() / total * 360f;
                    slicePaint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
                    canvas.drawArc(oval, start, sweep, true, slicePaint);
                    if (entry.getLabel() != null) {
                        double mid = Math.toRadians(start + sweep / 2);
                        // Labels sit outside the ring at 1.25 radii, while MPAndroidChart by
                        // default draws entry labels inside their slices.
                        float lx = cx + (float) Math.cos(mid) * radius * 1.25f;
                        float ly = cy + (float) Math.sin(mid) * radius * 1.25f;
                        textPaint.setTextAlign(Math.cos(mid) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                        canvas.drawText(entry.getLabel(), lx, ly, textPaint);
                    }
                    start += sweep;
                }
            }
        }
        slicePaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.5f, slicePaint);
        if (centerText != null) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(14 * density);
            canvas.drawText(centerText.toString(), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
