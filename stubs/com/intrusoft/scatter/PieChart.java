// Stand-in for the scatter library's PieChart, which no registry here serves: draws a slice per
// ChartData, clockwise from the top, its angle from its percentage, in its colour, with its text.
package com.intrusoft.scatter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<ChartData> chartData = new ArrayList<>();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setChartData(List<ChartData> chartData) {
        this.chartData = chartData;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = -90;
        for (ChartData slice : chartData) {
            float sweep = slice.partInPercent * 360 / 100;
            paint.setColor(slice.backgroundColor);
            canvas.drawArc(oval, start, sweep, true, paint);
            if (sweep > 0) {
                double middle = Math.toRadians(start + sweep / 2);
                paint.setColor(slice.textColor);
                canvas.drawText(slice.displayText, cx + (float) Math.cos(middle) * radius * 0.6f,
                        cy + (float) Math.sin(middle) * radius * 0.6f, paint);
            }
            start += sweep;
        }
    }
}
