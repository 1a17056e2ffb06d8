package com.it.appstracker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.it.appstracker.activity.HomeActivity;
import com.it.appstracker.dto.AppUsages;
import com.it.appstracker.utils.Utilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the app's start, installed apps, usage rows and screen reading. */
final class Fixtures {
    private Fixtures() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the manifest's LAUNCHER activity, as Android does. */
    static HomeActivity startApp() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return (HomeActivity) Robolectric.buildActivity(HomeActivity.class, launch).setup().visible().get();
    }

    /** Starts the activity that the given one last asked for, with that intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    static void installApp(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
    }

    /** Saves one use of the app, daysAgo days back, started at the given second of that day. */
    static AppUsages use(String appId, int daysAgo, long startSecond, long duration) {
        long day = Utilities.getInstance().getToday() / 1000 - daysAgo * 86400L;
        AppUsages usage = new AppUsages(appId, day + startSecond, duration, day);
        usage.save();
        return usage;
    }

    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the view with the given id in each row the list shows. */
    static List<String> column(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(list.findViewHolderForAdapterPosition(i).itemView, id));
        }
        return texts;
    }
}
