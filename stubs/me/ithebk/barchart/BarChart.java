// Stand-in for the barchart library's BarChart, which no registry here serves: a scrolling row
// of vertical bars, one per model in the order given, each as tall against setBarMaxValue as its
// value, with its text under it.
package me.ithebk.barchart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class BarChart extends HorizontalScrollView {
    private static final int BAR_AREA_DP = 150, BAR_WIDTH_DP = 24, COLUMN_WIDTH_DP = 56;

    private final LinearLayout row;
    private int barMaxValue = 100;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setBarMaxValue(int barMaxValue) {
        this.barMaxValue = barMaxValue;
    }

    public void addBar(List<BarChartModel> bars) {
        for (BarChartModel bar : bars) {
            row.addView(column(bar));
        }
    }

    private View column(BarChartModel bar) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout barArea = new FrameLayout(getContext());
        View barView = new View(getContext());
        barView.setBackgroundColor(Color.rgb(63, 81, 181));
        int height = barMaxValue > 0 ? Math.min(dp(BAR_AREA_DP), dp(BAR_AREA_DP) * bar.barValue / barMaxValue) : 0;
        barArea.addView(barView, new FrameLayout.LayoutParams(dp(BAR_WIDTH_DP), height,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        column.addView(barArea, new LinearLayout.LayoutParams(dp(COLUMN_WIDTH_DP), dp(BAR_AREA_DP)));

        TextView text = new TextView(getContext());
        text.setText(bar.barText);
        text.setTextSize(10);
        text.setTextColor(Color.DKGRAY);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        column.addView(text);
        return column;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
