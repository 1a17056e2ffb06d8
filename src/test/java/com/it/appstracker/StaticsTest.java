/*
 * Robolectric tests of the statistics screen opened from the home menu. With usage saved it shows
 * one bar per day, newest first, each labelled with the date and that day's total, plus four week
 * ranges with their totals. With no usage it shows only the no-data text.
 */
package com.it.appstracker;

import android.view.View;
import android.view.ViewGroup;

import com.it.appstracker.activity.HomeActivity;
import com.it.appstracker.activity.StaticsActivity;
import com.it.appstracker.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static com.it.appstracker.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaticsTest {

    private static StaticsActivity openStatistics() {
        HomeActivity home = Fixtures.startApp();
        shadowOf(home).clickMenuItem(R.id.action_statics);
        return Fixtures.next(home, StaticsActivity.class);
    }

    /**
     * Builds a day's "ddMMM" label from the current clock, so the expected texts follow the date
     * the test runs on.
     */
    private static String day(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return Utilities.getInstance().getFormattedDateTime(calendar.getTimeInMillis(), "ddMMM");
    }

    @Test
    public void showsABarADayLatestFirstAndFourWeeksInThePie() {
        // Two weeks of use, a minute a day and two extra minutes today, oldest recorded first.
        for (int daysAgo = 13; daysAgo >= 0; daysAgo--) {
            Fixtures.use("com.mail", daysAgo, 100, 60);
        }
        Fixtures.use("com.chat", 0, 200, 120);
        // This row from 31 days back lies outside all four week ranges and adds no bar.
        Fixtures.use("com.chat", 31, 200, 500);

        StaticsActivity statics = openStatistics();
        View content = statics.findViewById(R.id.layout_content);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, statics.findViewById(R.id.tv_no_data).getVisibility());

        ViewGroup bars = (ViewGroup) ((ViewGroup) statics.findViewById(R.id.bar_chart_vertical)).getChildAt(0);
        assertEquals(14, bars.getChildCount());
        // Today's bar sums Mail's 60 s and Chat's 120 s into 180 s, shown as "03m "; older days
        // show Mail's 60 s alone.
        assertEquals(day(0) + "\n03m ", ((android.widget.TextView) ((ViewGroup) bars.getChildAt(0)).getChildAt(1)).getText());
        assertEquals(day(13) + "\n01m ", ((android.widget.TextView) ((ViewGroup) bars.getChildAt(13)).getChildAt(1)).getText());
        View todayBar = ((ViewGroup) ((ViewGroup) bars.getChildAt(0)).getChildAt(0)).getChildAt(0);
        View otherBar = ((ViewGroup) ((ViewGroup) bars.getChildAt(1)).getChildAt(0)).getChildAt(0);
        // Bar heights scale with the total: 180 s today is three times the 60 s of yesterday.
        assertEquals(todayBar.getLayoutParams().height, otherBar.getLayoutParams().height * 3);

        // The newest week holds seven 60 s days plus 120 s, 540 s or 09m; the week before holds
        // seven 60 s days, 420 s or 07m.
        assertEquals(day(6) + " - " + day(0) + "\n 09m ", text(content, R.id.tv1));
        assertEquals(day(13) + " - " + day(7) + "\n 07m ", text(content, R.id.tv2));
        // Weeks without use show only their date range.
        assertEquals(day(20) + " - " + day(14), text(content, R.id.tv3));
        assertEquals(day(27) + " - " + day(21), text(content, R.id.tv4));

        statics.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(statics.isFinishing());
    }

    @Test
    public void saysSoWhenThereIsNoUse() {
        StaticsActivity statics = openStatistics();
        assertEquals(View.GONE, statics.findViewById(R.id.layout_content).getVisibility());
        assertEquals(View.VISIBLE, statics.findViewById(R.id.tv_no_data).getVisibility());
    }
}
