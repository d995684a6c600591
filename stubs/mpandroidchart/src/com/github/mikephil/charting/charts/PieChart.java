/*
 * Stand-in for MPAndroidChart 2.x's API, written for this project because the library is not
 * served by any repository reachable here. Only the members the app calls are present.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.List;

/**
 * A pie of coloured slices with their labels and a text in the hole at the center.
 */
public class PieChart extends View {

    private PieData data;
    private String centerText;
    private int centerTextColor = Color.BLACK;
    private boolean drawSliceText = true;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
        invalidate();
    }

    public String getCenterText() {
        return centerText;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    /** Whether each slice shows its x-value label. */
    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
        invalidate();
    }

    /** The stand-in does not animate; it only redraws. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data or no data set, this stub draws nothing at all, while MPAndroidChart writes
        // its no-data text instead.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        List<Entry> entries = data.getDataSet().getYVals();
        List<Integer> colors = data.getDataSet().getColors();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        float total = 0;
        for (Entry entry : entries) {
            total += entry.getVal();
        }
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = -90;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            float sweep = entries.get(i).getVal() / total * 360f;
            paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
            canvas.drawArc(oval, start, sweep, true, paint);
            int x = entries.get(i).getXIndex();
            // Slices here carry only their x label, while MPAndroidChart by default also writes
            // each slice's value.
            if (drawSliceText && sweep > 0 && x >= 0 && x < data.getXVals().size()) {
                double middle = Math.toRadians(start + sweep / 2);
                paint.setColor(Color.WHITE);
                canvas.drawText(data.getXVals().get(x), cx + (float) Math.cos(middle) * radius * 0.75f,
                        cy + (float) Math.sin(middle) * radius * 0.75f, paint);
            }
            start += sweep;
        }
        paint.setColor(Color.WHITE);
        // The hole is a plain white disc of half the radius; MPAndroidChart by default also draws
        // a translucent ring around the hole.
        canvas.drawCircle(cx, cy, radius * 0.5f, paint);
        if (centerText != null) {
            paint.setColor(centerTextColor);
            canvas.drawText(centerText, cx, cy + paint.getTextSize() / 3, paint);
        }
    }
}
