/*
 * Builds a usage statistics screen from the last 30 days of stored usage records: a bar chart with
 * one bar per day, and a pie chart plus four labels for four 7-day groups. The order of steps
 * matters: init() sets up the chart views, colors and utilities, then showDailyBar() fills
 * barDataListDaily, which showWeeklyBar() then reads by index. When there are no records, the
 * weekly step is skipped and a no-data view replaces the content. A screen-view analytics hit is
 * sent and a banner ad is loaded.
 */
package com.it.appstracker.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.intrusoft.scatter.ChartData;
import com.intrusoft.scatter.PieChart;
import com.it.appstracker.AppsTracker;
import com.it.appstracker.R;
import com.it.appstracker.dao.AppUsagesDAO;
import com.it.appstracker.dto.AppUsages;
import com.it.appstracker.utils.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.ithebk.barchart.BarChart;
import me.ithebk.barchart.BarChartModel;

public class StaticsActivity extends AppCompatActivity {

    private static final String TAG = "StaticsActivity";

    private BarChart barChart;
    private PieChart pieChart;

    /**
     * One summed duration per distinct record date, in the order the records came back. It is then
     * padded at the front with zeros to at least 30 entries, so that showWeeklyBar can read
     * indices 2 to 29 safely.
     */
    private ArrayList<Integer> barDataListDaily;

    private Utilities utilities;

    /**
     * Four colors, one for each weekly pie slice; showWeeklyBar indexes it by slice position 0 to
     * 3.
     */
    private int[] PIE_CHART_COLOR = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor only exists from Lollipop onward, so older devices keep the default
        // status bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.activity_statics);
        init();
        // showWeeklyBar is only reached when showDailyBar found data, because otherwise
        // barDataListDaily would still be null.
        if (showDailyBar()) {
            showWeeklyBar();
            findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_no_data).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_content).setVisibility(View.GONE);
            findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
        }

        // Obtain the shared Tracker instance.
        AppsTracker application = (AppsTracker) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // The screen name sent is "Screen~StaticsActivity".
        mTracker.setScreenName("Screen~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_statics);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.action_statics));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        utilities = Utilities.getInstance();
        // The four entries line up with the four weeks built in showWeeklyBar.
        PIE_CHART_COLOR = new int[]{getResources().getColor(R.color.red), getResources().getColor(R.color.green),
                getResources().getColor(R.color.blue), getResources().getColor(R.color.colorAccent)};
        barChart = (BarChart) findViewById(R.id.bar_chart_vertical);
        pieChart = (PieChart) findViewById(R.id.pie_chart);
        AdView adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything keeps the options menu empty, leaving only the
        // toolbar's up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false when the DAO gives null or an empty list. Otherwise it merges records that
     * share a date, fills the bar chart and barDataListDaily, and returns true.
     */
    private boolean showDailyBar() {

        List<AppUsages> appUsagesList = new AppUsagesDAO().getLast30DaysListWithToday();
        if (appUsagesList != null && !appUsagesList.isEmpty()) {
            List<BarChartModel> barDataList = new ArrayList<BarChartModel>();
            barDataListDaily = new ArrayList<>();
            int maxValue = 0;
            for (int i = 0; i < appUsagesList.size(); i++) {
                // curDate is multiplied by 1000 before formatting, so it is held in seconds; the
                // label looks like day plus short month.
                String barText = Utilities.getInstance().getFormattedDateTime(appUsagesList.get(i).getCurDate() * 1000L, "ddMMM");
                int barValue = (int) appUsagesList.get(i).getDuration();
                // merge the remaining entries of the same day into this one
                for (int j = i + 1; j < appUsagesList.size(); j++) {
                    // Only records with exactly equal curDate values are merged. For dates [A, B,
                    // A] with durations [10, 20, 5], the pass for i = 0 gives 15 and removes the
                    // third record, leaving [A, B].
                    if (appUsagesList.get(i).getCurDate() == appUsagesList.get(j).getCurDate()) {
                        barValue = (int) (barValue + appUsagesList.get(j).getDuration());
                        appUsagesList.remove(j);
                        // Stepping j back after a removal keeps the element that shifted into slot
                        // j from being skipped.
                        --j;
                    }
                }
                if (maxValue < barValue) {
                    maxValue = barValue;
                }
                barDataListDaily.add(barValue);
                BarChartModel barChartModel = new BarChartModel();
                barChartModel.setBarValue(barValue);
                // The date is stored as the tag so the bars can be sorted by it below.
                barChartModel.setBarTag((int) appUsagesList.get(i).getCurDate());

                // Durations are multiplied by 1000 to give the milliseconds the formatter takes.
                String formattedDuration = Utilities.getInstance().getFormattedDuration(barValue * 1000, false);
                barChartModel.setBarText(barText + "\n" + formattedDuration);
                barDataList.add(barChartModel);
            }

            // The comparator is tag1 minus tag0, so the bars are ordered by descending date,
            // newest first. This sort does not reorder barDataListDaily.
            Collections.sort(barDataList, new Comparator<BarChartModel>() {
                @Override
                public int compare(BarChartModel barChartModel, BarChartModel barChartModel1) {
                    return ((Integer) barChartModel1.getBarTag()) - ((Integer) barChartModel.getBarTag());
                }
            });

            // Adds 25% headroom above the tallest bar: a maximum of 3600 gives a chart maximum of
            // 4500.
            barChart.setBarMaxValue((int) (maxValue + maxValue * 0.25f));
            barChart.addBar(barDataList);

            int size = barDataList.size();
            // Inserts zeros at the front up to 30 entries. With 12 days of data, 18 zeros go to
            // indices 0 to 17 and the real values move to 18 to 29. With 30 or more days, nothing
            // is added.
            for (int i = 0; i < 30 - size; i++) {
                barDataListDaily.add(i, 0);
            }
            return true;
        } else {
            return false;
        }
    }

    private void showWeeklyBar() {
        ArrayList<String> barDataWeeklyData = new ArrayList<>();
        // Offsets 27, 20, 13 and 6 days ago each start a 7-day label window. The last window runs
        // from six days ago to today, and the labels are built oldest first.
        for (int i = 27; i >= 0; i -= 7) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -i);

            String fromText = Utilities.getInstance().getFormattedDateTime(calendar.getTimeInMillis(), "ddMMM");
            calendar.add(Calendar.DAY_OF_YEAR, 6);
            String toText = Utilities.getInstance().getFormattedDateTime(calendar.getTimeInMillis(), "ddMMM");
            barDataWeeklyData.add(fromText + " - " + toText);

        }

        ArrayList<Integer> barDataWeeklyDuration = new ArrayList<>();
        int weekDuration = 0;
        int totalDuration = 0;
        // Sums indices 2 to 8, 9 to 15, 16 to 22 and 23 to 29 into four week totals, adding each
        // to totalDuration at the end of its group. Indices 0 and 1 are not counted.
        for (int i = 2; i <= 29; i++) {
            weekDuration = weekDuration + barDataListDaily.get(i);
            switch (i) {
                case 8:
                    barDataWeeklyDuration.add(weekDuration);
                    weekDuration = 0;
                    totalDuration = totalDuration + barDataWeeklyDuration.get(0);
                    break;

                case 15:
                    barDataWeeklyDuration.add(weekDuration);
                    weekDuration = 0;
                    totalDuration = totalDuration + barDataWeeklyDuration.get(1);
                    break;

                case 22:
                    barDataWeeklyDuration.add(weekDuration);
                    weekDuration = 0;
                    totalDuration = totalDuration + barDataWeeklyDuration.get(2);
                    break;

                case 29:
                    barDataWeeklyDuration.add(weekDuration);
                    weekDuration = 0;
                    totalDuration = totalDuration + barDataWeeklyDuration.get(3);
                    break;
            }
        }
        // Both lists are reversed together so that label i still pairs with total i.
        Collections.reverse(barDataWeeklyDuration);
        Collections.reverse(barDataWeeklyData);
        List<ChartData> chartDataList = new ArrayList<>();
        for (int i = 0; i < barDataWeeklyDuration.size(); i++) {
            float percentage;
            if (totalDuration != 0) {
                // The division is done in int before being widened to float, so 1000 × 100 / 3000
                // gives 33.0, and the four slices can add up to less than 100.
                percentage = (barDataWeeklyDuration.get(i) * 100) / totalDuration;
            } else {
                percentage = 0;
            }
            // The slice text is the float printed with a percent sign, such as "33.0%".
            ChartData chartData = new ChartData(percentage + "%", percentage, -1, PIE_CHART_COLOR[i]);
            chartDataList.add(chartData);

            String duration = utilities.getFormattedDuration(barDataWeeklyDuration.get(i) * 1000, false);
            // The formatted duration goes on a second line of the label only when the formatter
            // returns something.
            if (!duration.equals("")) {
                barDataWeeklyData.set(i, barDataWeeklyData.get(i) + "\n " + duration);
            } else {
                barDataWeeklyData.set(i, barDataWeeklyData.get(i));
            }
        }

        // After the pie chart, the four text views take the labels in the same reversed order as
        // the slices.
        pieChart.setChartData(chartDataList);

        ((TextView) findViewById(R.id.tv1)).setText(barDataWeeklyData.get(0));
        ((TextView) findViewById(R.id.tv2)).setText(barDataWeeklyData.get(1));
        ((TextView) findViewById(R.id.tv3)).setText(barDataWeeklyData.get(2));
        ((TextView) findViewById(R.id.tv4)).setText(barDataWeeklyData.get(3));
    }
}
