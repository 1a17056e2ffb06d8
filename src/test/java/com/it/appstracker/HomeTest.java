/*
 * Robolectric tests of the home screen. setUp installs two labelled apps and saves eight usage
 * rows spread from today to thirty days back. Each test then launches HomeActivity and reads the
 * shown rows through Fixtures.column, which lays the RecyclerView out so every row has a view
 * holder. The tests cover the period spinner, the sort and view menu items kept in AppSession
 * across a restart, drilling into one app's uses, the menu entries that start other activities,
 * and the usage access notice driven by AppOpsManager.
 */
package com.it.appstracker;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.it.appstracker.activity.HomeActivity;
import com.it.appstracker.activity.SettingsActivity;
import com.it.appstracker.activity.StaticsActivity;
import com.it.appstracker.adapter.HomeAdapter;
import com.it.appstracker.dto.AppInfo;
import com.it.appstracker.utils.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.it.appstracker.Fixtures.app;
import static com.it.appstracker.Fixtures.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Only Mail and Chat get labels; com.gone is never installed, so its rows show under the
        // package name, as the period 2 and 3 lists expect.
        Fixtures.installApp("com.mail", "Mail");
        Fixtures.installApp("com.chat", "Chat");
        // Today's rows are Mail 60 s at 01:00, Chat 3725 s at 02:00 (1 h 2 m 5 s) and Mail 30 s at
        // 10:00.
        Fixtures.use("com.mail", 0, 3600, 60);
        Fixtures.use("com.chat", 0, 7200, 3725);
        Fixtures.use("com.mail", 0, 36000, 30);
        // The older rows feed the other periods: the period 3 totals are Chat 10+50=60 s, Mail
        // 20+70=90 s and com.gone 40 s, with none of today's rows counted.
        Fixtures.use("com.chat", 1, 100, 10);
        Fixtures.use("com.mail", 3, 200, 20);
        Fixtures.use("com.gone", 7, 300, 40);
        Fixtures.use("com.chat", 8, 300, 50);
        Fixtures.use("com.mail", 30, 300, 70);
    }

    private static RecyclerView list(HomeActivity home) {
        return (RecyclerView) home.findViewById(R.id.rv_apps);
    }

    private static void period(HomeActivity home, int position) {
        ((Spinner) home.findViewById(R.id.sp_period)).setSelection(position);
        // Idling the main looper lets the spinner's selection callback run before the list is
        // read.
        Fixtures.idle(0);
    }

    @Test
    public void listsEachAppsTotalsPerPeriodAndTracksOnLaunch() {
        HomeActivity home = Fixtures.startApp();
        // Launching HomeActivity also asks for the tracking service, seen here as the next started
        // service.
        assertEquals(TrackerService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());

        RecyclerView list = list(home);
        assertEquals(Arrays.asList("Mail", "Chat"), column(list, R.id.tv_name));
        // Mail's two uses add up to 90 s, shown as "01m 30s "; the trailing space is part of the
        // formatted text.
        assertEquals(Arrays.asList("01m 30s ", "01h 02m 05s "), column(list, R.id.tv_duration));
        assertEquals(Arrays.asList("2 Times", "1 Times"), column(list, R.id.tv_frequency));
        // Mail's start time is that of its 10:00 use (second 36000), not that of its 01:00 use.
        assertEquals("10:00:00 AM", column(list, R.id.tv_start_time).get(0));

        period(home, 1);
        // Period 1 holds only yesterday's Chat row.
        assertEquals(Arrays.asList("Chat"), column(list, R.id.tv_name));
        period(home, 2);
        assertEquals(Arrays.asList("Chat", "Mail", "com.gone"), column(list, R.id.tv_name));
        period(home, 3);
        assertEquals(Arrays.asList("Chat", "Mail", "com.gone"), column(list, R.id.tv_name));
        assertEquals(Arrays.asList("2 Times", "2 Times", "1 Times"), column(list, R.id.tv_frequency));
        assertEquals(Arrays.asList("01m ", "01m 30s ", "40s "), column(list, R.id.tv_duration));

        ((HomeAdapter) list.getAdapter()).addItem(new AppInfo(Fixtures.use("com.new", 2, 0, 5), "New",
                new ColorDrawable(), 1, 5), 0);
        // The row added at position 0 appears first without any reload.
        assertEquals(Arrays.asList("New", "Chat", "Mail", "com.gone"), column(list, R.id.tv_name));
    }

    @Test
    public void sortAndGridAreChosenFromTheMenuAndSurviveARestart() {
        HomeActivity home = Fixtures.startApp();
        // Under duration sort Chat (3725 s) comes before Mail (90 s); name sort gives the same
        // order alphabetically.
        shadowOf(home).clickMenuItem(R.id.sort_duration);
        assertEquals(Arrays.asList("Chat", "Mail"), column(list(home), R.id.tv_name));
        shadowOf(home).clickMenuItem(R.id.sort_name);
        assertEquals(Arrays.asList("Chat", "Mail"), column(list(home), R.id.tv_name));
        shadowOf(home).clickMenuItem(R.id.sort_frequency);
        // Frequency sort and the grid toggle are the state that the restart below must bring back.
        shadowOf(home).clickMenuItem(R.id.action_view);

        home = Fixtures.startApp();
        // A fresh launch orders by frequency again, Mail with 2 uses before Chat with 1, read back
        // from AppSession.
        assertEquals(Arrays.asList("Mail", "Chat"), column(list(home), R.id.tv_name));
        assertTrue(list(home).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(HomeActivity.ShortBy.FREQUENCY.toString(), new AppSession(home).getShortByName());
        shadowOf(home).clickMenuItem(R.id.action_view);
        assertTrue(!(list(home).getLayoutManager() instanceof GridLayoutManager));
    }

    @Test
    public void tappingAnAppListsItsUsesNewestFirstUntilBack() {
        HomeActivity home = Fixtures.startApp();
        period(home, 3);
        // Laying the list out first gives position 1, Mail in the period 3 order, a view holder to
        // click.
        column(list(home), R.id.tv_name);
        list(home).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Mail", home.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Mail", "Mail"), column(list(home), R.id.tv_name));
        // Mail's uses in period 3 appear newest first: 20 s from 3 days back, then 70 s from 30
        // days back.
        assertEquals(Arrays.asList("20s ", "01m 10s "), column(list(home), R.id.tv_duration));
        assertEquals(Arrays.asList("1 Times", "1 Times"), column(list(home), R.id.tv_frequency));

        period(home, 0);
        // Switching period while drilled in keeps showing Mail: today's 30 s use at 10:00, then
        // the 60 s use at 01:00.
        assertEquals(Arrays.asList("30s ", "01m "), column(list(home), R.id.tv_duration));

        home.onBackPressed();
        // Back leaves the single-app view and shows today's totals again, since period 0 is still
        // selected.
        assertEquals(Arrays.asList("Mail", "Chat"), column(list(home), R.id.tv_name));
    }

    @Test
    public void menuOpensStatisticsAndAboutAndReloadsAfterSettingsRemoveHistory() {
        HomeActivity home = Fixtures.startApp();
        shadowOf(home).clickMenuItem(R.id.action_statics);
        assertEquals(StaticsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.FRAGMENT_ABOUT, about.getStringExtra(SettingsActivity.EXTRA_FRAGMENT));

        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Today's rows are deleted while Settings is open, so the reload on RESULT_OK finds
        // nothing.
        new com.it.appstracker.dao.AppUsagesDAO().removeTodayList();
        shadowOf(home).receiveResult(settings, HomeActivity.RESULT_OK, null);
        assertEquals(0, list(home).getAdapter().getItemCount());
    }

    @Test
    public void offersUsageAccessSettingsUntilItIsGranted() {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED for usage stats makes the launch treat usage access as not granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_IGNORED);
        HomeActivity home = Fixtures.startApp();
        View notice = home.findViewById(R.id.tv_usage_access);
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // The notice is decided at launch, so a new start is needed to see the granted mode.
        home = Fixtures.startApp();
        assertEquals(View.GONE, home.findViewById(R.id.tv_usage_access).getVisibility());
    }
}
