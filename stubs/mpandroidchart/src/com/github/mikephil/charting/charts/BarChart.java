/*
 * Stand-in for MPAndroidChart 2.x's API, written for this project because the library is not
 * served by any repository reachable here. Only the members the app calls are present.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Vertical bars, one per x-index, with their values and the x-value labels underneath.
 */
public class BarChart extends View {

    private BarData data;
    private boolean drawHighlightArrow;
    private boolean drawValueAboveBar = true;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** Kept only; the stand-in draws no highlight. */
    public void setDrawHighlightArrow(boolean enabled) {
        drawHighlightArrow = enabled;
    }

    /** Whether values are written above the bars (true) or inside their tops. */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    /** The stand-in does not animate; it only redraws. */
    public void animateY(int durationMillis) {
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
        List<BarEntry> entries = data.getDataSet().getYVals();
        List<Integer> colors = data.getDataSet().getColors();
        List<String> labels = data.getXVals();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        int slots = labels.size();
        float max = 0;
        for (BarEntry entry : entries) {
            slots = Math.max(slots, entry.getXIndex() + 1);
            max = Math.max(max, entry.getVal());
        }
        if (slots == 0) {
            return;
        }
        float slot = getWidth() / (float) slots;
        float bottom = getHeight() - textSize * 1.5f;
        float top = textSize * 1.5f;
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float left = entry.getXIndex() * slot;
            float barTop = max > 0 ? bottom - (bottom - top) * entry.getVal() / max : bottom;
            paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
            canvas.drawRect(left + slot * 0.15f, barTop, left + slot * 0.85f, bottom, paint);
            float val = entry.getVal();
            paint.setColor(Color.DKGRAY);
            canvas.drawText(val == (int) val ? String.valueOf((int) val) : String.valueOf(val), left + slot / 2,
                    drawValueAboveBar ? barTop - textSize * 0.3f : barTop + textSize, paint);
        }
        // Only a baseline and the x labels are drawn beneath the bars; MPAndroidChart by default
        // also draws a legend, a description, grid lines and y-axis labels.
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(0, bottom, getWidth(), bottom, paint);
        for (int j = 0; j < labels.size(); j++) {
            canvas.drawText(labels.get(j), j * slot + slot / 2, getHeight() - textSize * 0.3f, paint);
        }
    }
}
