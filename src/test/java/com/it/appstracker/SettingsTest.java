/*
 * Robolectric tests of SettingsActivity, which openSettings opens for result from the home menu
 * before each test. Each test works the screen's switches, dialogs and lists, then checks what
 * AppSession or the saved AppUsages rows hold afterwards. After a dialog button, press idles the
 * main looper so the button's posted work runs. The tracking checks also read which TrackerService
 * starts and stops the screen causes.
 */
package com.it.appstracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;

import com.it.appstracker.activity.HomeActivity;
import com.it.appstracker.activity.SettingsActivity;
import com.it.appstracker.dto.AppUsages;
import com.it.appstracker.fragment.AppsExcludeFrag;
import com.it.appstracker.utils.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.it.appstracker.Fixtures.app;
import static com.it.appstracker.Fixtures.column;
import static com.it.appstracker.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppSession session;
    private SettingsActivity settings;

    @Before
    public void openSettings() {
        session = new AppSession(app());
        HomeActivity home = Fixtures.startApp();
        // The launch itself starts the tracking service; clearing that record leaves only starts
        // and stops caused by Settings for the assertions below.
        shadowOf(app()).clearStartedServices();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        // Peeking leaves the intent queued, so Fixtures.next can still take it and build
        // SettingsActivity with the very intent Home sent.
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        settings = Fixtures.next(home, SettingsActivity.class);
        assertEquals(intent, settings.getIntent());
    }

    private static AlertDialog dialog() {
        // Each dialog the screen opens becomes the latest, so this returns the one just shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Fixtures.idle(0);
    }

    @Test
    public void switchesAndDialogsChangeWhatIsStored() {
        Switch tracking = (Switch) settings.findViewById(R.id.switch_tracking);
        assertEquals("Medium", text(settings.findViewById(android.R.id.content), R.id.tv_accuracy_value));
        tracking.performClick();
        // Cancelling the turn-off dialog leaves tracking on and the switch checked.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(session.isEnableTracking() && tracking.isChecked());
        tracking.performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(session.isEnableTracking() || tracking.isChecked());
        // Turning tracking off stops TrackerService and disables the app exclusion row.
        assertEquals(TrackerService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(settings.findViewById(R.id.layout_apps).isEnabled());
        // Turning tracking back on needs no dialog and starts the service again at once.
        tracking.performClick();
        assertTrue(session.isEnableTracking() && tracking.isChecked());
        assertEquals(TrackerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        settings.findViewById(R.id.tv_accuracy).performClick();
        // Mode 0 goes with a 5 s interval; mode 2, chosen below, goes with 2 s and the label
        // "High", while the starting label is "Medium".
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(0, session.getAccuracyMode());
        assertEquals(5, session.getTrackInterval());
        settings.findViewById(R.id.tv_accuracy_value).performClick();
        shadowOf(dialog()).clickOnItem(2);
        // Cancelling this dialog keeps mode 0 even though item 2 was picked.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, session.getAccuracyMode());
        settings.findViewById(R.id.tv_accuracy_desc).performClick();
        shadowOf(dialog()).clickOnItem(2);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, session.getTrackInterval());
        assertEquals("High", text(settings.findViewById(android.R.id.content), R.id.tv_accuracy_value));

        ((Switch) settings.findViewById(R.id.switch_high_use)).setChecked(false);
        assertFalse(session.isHighUsagesAlertEnable());
        assertFalse(settings.findViewById(R.id.tv_high_use_time).isEnabled());
        ((Switch) settings.findViewById(R.id.switch_high_use)).setChecked(true);
        session.setTodayHighUsagesNotified(true);
        settings.findViewById(R.id.tv_high_use_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 2 h 5 min is stored in seconds, 2×3600 + 5×60 = 7500, and the new limit clears today's
        // notified flag so an alert can fire again today.
        assertEquals(7500, session.getDeviceUsagesTimeLimit());
        assertFalse(session.isTodayHighUsagesNotified());
        assertEquals("02h 05m", text(settings.findViewById(android.R.id.content), R.id.tv_high_use_time));

        ((Switch) settings.findViewById(R.id.switch_notification_bar)).setChecked(false);
        assertFalse(session.isNotificationSummaryEnable());
    }

    @Test
    public void removeDeletesTheCheckedPeriodsAndHomeReloads() {
        // These rows are from today, one day back and five days back.
        Fixtures.use("com.mail", 0, 100, 10);
        Fixtures.use("com.mail", 1, 100, 20);
        Fixtures.use("com.mail", 5, 100, 30);

        settings.findViewById(R.id.layout_remove).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // With nothing checked the dialog removes no row and shows a toast instead.
        assertEquals("Select at least one option to remove", ShadowToast.getTextOfLatestToast());
        assertEquals(3, AppUsages.count(AppUsages.class));

        settings.findViewById(R.id.layout_remove).performClick();
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(dialog()).clickOnItem(1);
        // Items 0 and 1 together remove the rows from today and yesterday, leaving only the 30 s
        // row from five days back.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, AppUsages.count(AppUsages.class));
        assertEquals(30, AppUsages.first(AppUsages.class).getDuration());

        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        // RESULT_OK on leaving is what makes HomeActivity reload its list, which HomeTest relies
        // on.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void uncheckedAppsAreExcludedAndSearchNarrowsTheList() {
        for (String name : new String[]{"Mail", "Maps", "Chat"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com." + name.toLowerCase();
            info.activityInfo.name = info.activityInfo.packageName + ".Main";
            info.nonLocalizedLabel = name;
            // Each app is given as a LAUNCHER activity, the kind of entry the exclusion list
            // shows.
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        settings.findViewById(R.id.layout_apps).performClick();
        Fixtures.idle(0);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AppsExcludeFrag);
        // The list is found as the grandparent of the first row's name view.
        RecyclerView apps = (RecyclerView) settings.findViewById(R.id.container).findViewById(R.id.tv_name).getParent().getParent();
        // The rows come in label order here, and the first, Apps Tracker, is not one of the three
        // added above.
        assertEquals(Arrays.asList("Apps Tracker", "Chat", "Mail", "Maps"), column(apps, R.id.tv_name));

        // A checked box means the app is tracked; unchecking Mail adds com.mail to the excluded
        // set, and checking it again empties the set.
        CheckBox mail = (CheckBox) apps.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cbx);
        assertTrue(mail.isChecked());
        mail.performClick();
        assertEquals(Collections.singleton("com.mail"), session.getExcludeApps());
        mail.performClick();
        assertTrue(session.getExcludeApps().isEmpty());

        SearchView search = find(settings.getWindow().getDecorView(), SearchView.class);
        // The query matches regardless of case: "MA" keeps Mail and Maps and drops Chat and Apps
        // Tracker.
        search.setQuery("MA", false);
        assertEquals(Arrays.asList("Mail", "Maps"), column(apps, R.id.tv_name));

        shadowOf(settings).clickMenuItem(android.R.id.home);
        Fixtures.idle(0);
        // Up inside the exclusion list goes back to the settings page instead of finishing the
        // activity, so the checkbox rows are gone.
        assertFalse(settings.isFinishing());
        assertNull(settings.findViewById(R.id.container).findViewById(R.id.cbx));
    }

    /**
     * Searches the view tree depth-first and returns the first view of the type in pre-order, or
     * null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
