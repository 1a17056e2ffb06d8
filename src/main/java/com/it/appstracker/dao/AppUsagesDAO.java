/*
 * Reads, counts and deletes AppUsages rows in the Sugar ORM table app_usages, selecting them by
 * the cur_date column against day boundaries from Utilities. Every method divides the Utilities
 * value by 1000 before comparing, so stored cur_date values must be on that same scale for any row
 * to match. List queries go through Sugar's find and deletions through deleteAll, while the two
 * duration methods reach the underlying SQLite database by reflection to run aggregate SQL. The
 * class keeps no state besides its shared instance, so calls can come in any order.
 */
package com.it.appstracker.dao;

import android.database.Cursor;

import com.it.appstracker.dto.AppUsages;
import com.it.appstracker.utils.Utilities;
import com.orm.SugarContext;
import com.orm.SugarDb;

import java.lang.reflect.Field;
import java.util.List;

public class AppUsagesDAO {
    /**
     * Created eagerly when the class loads, so the null check in getInstance only matters if this
     * field is later cleared.
     */
    private static AppUsagesDAO appUsagesDAO = new AppUsagesDAO();

    public static AppUsagesDAO getInstance() {
        if (appUsagesDAO == null) {
            appUsagesDAO = new AppUsagesDAO();
        }
        return appUsagesDAO;
    }

    /**
     * Exact match on today's value; rows come back in whatever order the database returns, unlike
     * the app-filtered variants.
     */
    public List<AppUsages> getTodayList() {
        long today = Utilities.getInstance().getToday() / 1000;
        List<AppUsages> todayList = AppUsages.find(AppUsages.class, "cur_date = ?",
                "" + today);
        return todayList;
    }

    public List<AppUsages> getTodayListBy(String appId) {
        long today = Utilities.getInstance().getToday() / 1000;
        // The long find overload takes the arguments as an array plus group-by, order-by and
        // limit; null leaves grouping and limit off, and start_time DESC puts the newest session
        // first.
        List<AppUsages> todayList = AppUsages.find(AppUsages.class, "cur_date = ? and app_id = ?",
                new String[]{"" + today, appId}, null, "start_time DESC", null);
        return todayList;
    }


    public List<AppUsages> getYesterdayList() {
        long yesterday = Utilities.getInstance().getYesterday() / 1000;
        List<AppUsages> yesterdayList = AppUsages.find(AppUsages.class, "cur_date = ?",
                "" + yesterday);
        return yesterdayList;
    }

    public List<AppUsages> getYesterdayListBy(String appId) {
        long yesterday = Utilities.getInstance().getYesterday() / 1000;
        List<AppUsages> yesterdayList = AppUsages.find(AppUsages.class, "cur_date = ? and app_id = ?",
                new String[]{"" + yesterday, appId}, null, "start_time DESC", null);
        return yesterdayList;
    }

    /**
     * The window is half-open: a row dated exactly at the getLast7Day value matches through >=,
     * while a row dated today is excluded by the strict <.
     */
    public List<AppUsages> getLastWeekList() {
        long today = Utilities.getInstance().getToday() / 1000;
        long last7Days = Utilities.getInstance().getLast7Day() / 1000;
        List<AppUsages> last7DaysList = AppUsages.find(AppUsages.class, "cur_date < ? and "
                + "cur_date >= ?", "" + today, "" + last7Days);
        return last7DaysList;
    }

    public List<AppUsages> getLastWeekListBy(String appId) {
        long today = Utilities.getInstance().getToday() / 1000;
        long last7Days = Utilities.getInstance().getLast7Day() / 1000;
        List<AppUsages> last7DaysList = AppUsages.find(AppUsages.class, "cur_date < ? and "
                + "cur_date >= ? and "
                + "app_id = ?", new String[]{"" + today, "" + last7Days, appId},
                null, "start_time DESC", null);
        return last7DaysList;
    }


    public List<AppUsages> getLast30DaysList() {
        long today = Utilities.getInstance().getToday() / 1000;
        long last30Days = Utilities.getInstance().getLast30Day() / 1000;
        List<AppUsages> last30DaysList = AppUsages.find(AppUsages.class, "cur_date < ? and "
                + "cur_date >= ?", "" + today, "" + last30Days);
        return last30DaysList;
    }

    /**
     * Flips both comparisons relative to getLast30DaysList: <= keeps today's rows, and the strict
     * > drops rows dated exactly at the getLast30Day boundary.
     */
    public List<AppUsages> getLast30DaysListWithToday() {
        long today = Utilities.getInstance().getToday() / 1000;
        long last30Days = Utilities.getInstance().getLast30Day() / 1000;
        List<AppUsages> last30DaysList = AppUsages.find(AppUsages.class, "cur_date <= ? and "
                + "cur_date > ?", "" + today, "" + last30Days);
        return last30DaysList;
    }

    public List<AppUsages> getLast30DaysListBy(String appId) {
        long today = Utilities.getInstance().getToday() / 1000;
        long last30Days = Utilities.getInstance().getLast30Day() / 1000;
        List<AppUsages> last30DaysList = AppUsages.find(AppUsages.class, "cur_date < ? and "
                + "cur_date >= ? and "
                + "app_id = ?", new String[]{"" + today, "" + last30Days, appId},
                null, "start_time DESC", null);
        return last30DaysList;
    }


    public void removeTodayList() {
        long todayDate = Utilities.getInstance().getToday() / 1000;
        AppUsages.deleteAll(AppUsages.class, "cur_date = ?", "" + todayDate);
    }

    public void removeYesterdayList() {
        long yesterdayDate = Utilities.getInstance().getYesterday() / 1000;
        AppUsages.deleteAll(AppUsages.class, "cur_date = ?", "" + yesterdayDate);
    }

    public void removeLastWeekList() {
        long todayDate = Utilities.getInstance().getToday() / 1000;
        long last7daysDate = Utilities.getInstance().getLast7Day() / 1000;
        AppUsages.deleteAll(AppUsages.class, "cur_date < ? and "
                + "cur_date >= ?",
                "" + todayDate, "" + last7daysDate);
    }


    /**
     * Uses the same half-open window as getLast30DaysList, so today's rows survive.
     */
    public void removeLast30DaysList() {
        long todayDate = Utilities.getInstance().getToday() / 1000;
        long last30daysDate = Utilities.getInstance().getLast30Day() / 1000;
        AppUsages.deleteAll(AppUsages.class, "cur_date < ? and "
                + "cur_date >= ?",
                "" + todayDate, "" + last30daysDate);
    }

    /**
     * The strict < keeps the boundary day itself. Together with removeLast30DaysList and
     * removeTodayList, this covers every stored date up to and including today.
     */
    public void removeBefore30DaysList() {
        long last30daysDate = Utilities.getInstance().getLast30Day() / 1000;
        AppUsages.deleteAll(AppUsages.class, "cur_date < ?", "" + last30daysDate);
    }

    /**
     * Returns a two-slot array: index 0 holds the sum of today's duration values, and index 1
     * holds the number of today's rows. Both start at 0 and stay there if the reflective lookup
     * fails, since only the two reflection exceptions are caught.
     */
    public int[] getTodayAppUsagesDurationCounts() {
        int[] durationCount = new int[2];
        long todayDate = Utilities.getInstance().getToday() / 1000;

        try {
            // SugarContext keeps its database private, so it is read via reflection
            Field sugarDbField = SugarContext.getSugarContext().getClass().getDeclaredField("sugarDb");
            // Without this step, the get call below throws IllegalAccessException and the method
            // returns zeros.
            sugarDbField.setAccessible(true);
            SugarDb sugarDb = (SugarDb) sugarDbField.get(SugarContext.getSugarContext());

            Cursor cur = sugarDb.getDB().rawQuery("Select Sum(duration"
                    + ") as s from app_usages where "
                    + "cur_date=?", new String[]{"" + todayDate});
            // An aggregate query yields one row even when nothing matches, so moveToFirst
            // succeeds; the total is read through the alias s.
            if (cur.moveToFirst()) {
                durationCount[0] = cur.getInt(cur.getColumnIndex("s"));
            }
            cur.close();

            Cursor count_cur = sugarDb.getDB().rawQuery("select count(*) as c from "
                    + "app_usages where cur_date=?", new String[]{"" + todayDate});
            if (count_cur.moveToFirst()) {
                durationCount[1] = count_cur.getInt(count_cur.getColumnIndex("c"));
            }
            count_cur.close();

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return durationCount;
    }

    /**
     * Runs the same SUM query as slot 0 of getTodayAppUsagesDurationCounts, without the count, and
     * returns 0 if reflection fails.
     */
    public int getTodayAppUsagesDuration() {
        int duration = 0;
        long todayDate = Utilities.getInstance().getToday() / 1000;
        try {
            Field sugarDbField = SugarContext.getSugarContext().getClass().getDeclaredField("sugarDb");
            sugarDbField.setAccessible(true);
            SugarDb sugarDb = (SugarDb) sugarDbField.get(SugarContext.getSugarContext());
            Cursor cur = sugarDb.getDB().rawQuery("Select Sum(duration"
                    + ") as s from app_usages where "
                    + "cur_date=?", new String[]{"" + todayDate});
            if (cur.moveToFirst()) {
                duration = cur.getInt(cur.getColumnIndex("s"));
            }
            cur.close();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return duration;
    }


}
