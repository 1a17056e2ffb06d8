/*
 * Settings screen that loads stored preferences from AppSession into switches and labels, and
 * writes each user change back to AppSession. Most changes are also reported to the analytics
 * tracker. onViewCreated must run init before setValues, because setValues relies on the views,
 * the session and the listeners that init sets up. Clicks on rows, the accuracy labels and the
 * time label all go through the shared onClick, which opens a dialog or the excluded-apps screen.
 * Deleting history sets a flag, and the next options-menu selection reads it to decide the result
 * it hands back when it finishes the activity.
 */
package com.it.appstracker.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.it.appstracker.AppsTracker;
import com.it.appstracker.R;
import com.it.appstracker.dao.AppUsagesDAO;
import com.it.appstracker.utils.AppConstants;
import com.it.appstracker.utils.AppSession;
import com.it.appstracker.utils.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SettingsFrag extends Fragment implements View.OnClickListener {

    /**
     * Also used to build the analytics screen name, so renaming the class changes the name
     * reported for this screen.
     */
    private static final String TAG = SettingsFrag.class.getSimpleName();
    private TextView tvApps, tvAccuracy, tvHighUseTime, tvTrackingDesc, tvAccuracyValue;
    private LinearLayout layoutApps, layoutNotfBar;
    private AppSession appSession;
    private Switch switchTracking, switchHighUse, switchNotificationBar;
    private View parentView;
    private TextView tvAppsDesc, tvAccuracyDesc, tvNotificationBarDesc;
    private Tracker mTracker;

    /**
     * Becomes true once any history range has been deleted; onOptionsItemSelected reads it to ask
     * the launching activity for a refresh.
     */
    private boolean shouldHomeRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation fails, the exception is only printed, and parentView is returned as it
        // stands, null on a first inflation.
        try {
            parentView = inflater.inflate(R.layout.frag_settings, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }

        return parentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Also called again in onViewCreated; both calls request the same options-menu
        // participation.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The tracker must be assigned before setValues, because refreshTrackingSwitch sends an
        // event through it during that first pass.
        mTracker = ((AppsTracker) getActivity().getApplication()).getDefaultTracker();
        mTracker.setScreenName("Screen~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setHasOptionsMenu(true);

        // Order matters here: setValues reads fields that init assigns, including appSession and
        // every switch and label.
        init(view);
        setValues();
    }

    /**
     * Copies stored state into the views; setChecked fires the change listeners from init only
     * when the stored value differs from the switch's current state, and in that case the value is
     * written back to the session and an analytics event is sent.
     */
    private void setValues() {
        // The stored accuracy mode is used directly as an index into ACCURACY_MODES, so it must
        // stay within that array's bounds.
        tvAccuracyValue.setText(AppConstants.ACCURACY_MODES[appSession.getAccuracyMode()]);
        switchTracking.setChecked(appSession.isEnableTracking());
        // Called directly, not through a listener, so the dependent rows get the right enabled
        // state and one EnableTracking event is sent each time the screen opens.
        refreshTrackingSwitch();

        switchHighUse.setChecked(appSession.isHighUsagesAlertEnable());
        switchNotificationBar.setChecked(appSession.isNotificationSummaryEnable());

        // The limit is stored in seconds (see onTimeSet) and multiplied up to milliseconds for the
        // formatter; for example, 1h30m is 5400 s, giving 5,400,000 ms. The largest value the
        // picker can give, 23h59m, is 86340 s, or 86,340,000 ms.
        long time = (appSession.getDeviceUsagesTimeLimit() * 1000);
        tvHighUseTime.setText(Utilities.getInstance().getFormattedDuration(time, true));
    }

    private void init(View view) {

        // Starts an ad request for the banner in this layout as soon as the view is set up.
        AdView mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.show();
        actionBar.setElevation(getActivity().getResources().getDimension(R.dimen.toolbar_default_elevation));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Settings");

        // Must be created before any listener below can run, since each of them writes through it.
        appSession = new AppSession(getActivity());
        switchTracking = view.findViewById(R.id.switch_tracking);
        // A click listener is used instead of a change listener, so that programmatic setChecked
        // calls in setValues and the dialogs don't start or stop tracking.
        switchTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A Switch has already flipped itself by the time onClick runs, so negating its
                // state recovers the value before the click, and setting it puts the switch back
                // there until the outcome is decided.
                boolean isChecked = !switchTracking.isChecked();
                switchTracking.setChecked(isChecked);

                if (isChecked) { // tracking was on before the click, so ask before stopping it
                    // Passing false selects the boolean overload of dialogConfirm, whose STOP
                    // button stores false as the tracking flag. If the dialog is cancelled, the
                    // switch stays on.
                    dialogConfirm(getActivity().getResources().getString(R.string.stop_tracking)
                                    + "?", getActivity().getResources().getString(R.string.stop_tracking_msg2),
                            false);
                } else {
                    // Turning tracking on needs no confirmation: tracking starts, the flag is
                    // saved, and the dependent rows are enabled at once.
                    Utilities.getInstance().startTracking(getActivity());
                    appSession.setEnableTracking(true);
                    switchTracking.setChecked(true);
                    refreshTrackingSwitch();
                }
            }
        });

        switchHighUse = view.findViewById(R.id.switch_high_use);
        // Saves the alert flag and greys out or re-enables the time label. When the label is
        // disabled it no longer opens the time picker.
        switchHighUse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ex: EnableHighUseAlert true /  false
                mTracker.send(new HitBuilders.EventBuilder().setCategory("SwitchEvent").setAction("EnableHighUseAlert " + isChecked).build());

                appSession.setHighUsagesAlertEnable(isChecked);

                if (isChecked) {
                    // tvHighUseTime is assigned further down in init; this listener only runs
                    // later, when setValues or the user changes the switch.
                    switchHighUse.setTextColor(getResources().getColor(R.color.primary_text));
                    tvHighUseTime.setEnabled(true);
                } else {
                    switchHighUse.setTextColor(getResources().getColor(R.color.hind_disabled_text));
                    tvHighUseTime.setEnabled(false);
                }
            }
        });

        switchNotificationBar = view.findViewById(R.id.switch_notification_bar);
        switchNotificationBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved before the notification is refreshed, so updateNotificationSummary
                // receives a session that already holds the new flag.
                appSession.setNotificationSummaryEnable(isChecked);

                // Ex: EnableNotfBarSummary true /  false
                mTracker.send(new HitBuilders.EventBuilder().setCategory("SwitchEvent").setAction("EnableNotfBarSummary " + isChecked).build());

                if (isChecked) {
                    switchNotificationBar.setTextColor(getResources().getColor(R.color.primary_text));
                    tvNotificationBarDesc.setEnabled(true);
                    // Enabling refreshes the summary notification straight away; disabling removes
                    // the live notification.
                    Utilities.getInstance().updateNotificationSummary(getActivity(), appSession);
                } else {
                    switchNotificationBar.setTextColor(getResources().getColor(R.color.hind_disabled_text));
                    tvNotificationBarDesc.setEnabled(false);
                    Utilities.getInstance().removeLiveNotification(getActivity());
                }
            }
        });

        tvHighUseTime = view.findViewById(R.id.tv_high_use_time);
        tvHighUseTime.setOnClickListener(this);

        tvTrackingDesc = view.findViewById(R.id.tv_tracking_desc);
        tvNotificationBarDesc = view.findViewById(R.id.tv_notification_bar_desc);

        tvApps = view.findViewById(R.id.tv_apps);
        tvAppsDesc = view.findViewById(R.id.tv_apps_desc);

        layoutApps = view.findViewById(R.id.layout_apps);
        layoutNotfBar = view.findViewById(R.id.layout_notf_bar);

        // The apps row and the three accuracy labels send clicks to this fragment's onClick.
        // refreshTrackingSwitch disables them while tracking is off, and disabled views do not
        // fire click listeners.
        layoutApps.setOnClickListener(this);

        tvAccuracy = view.findViewById(R.id.tv_accuracy);
        tvAccuracy.setOnClickListener(this);

        tvAccuracyValue = view.findViewById(R.id.tv_accuracy_value);
        tvAccuracyValue.setOnClickListener(this);

        tvAccuracyDesc = view.findViewById(R.id.tv_accuracy_desc);
        tvAccuracyDesc.setOnClickListener(this);

        LinearLayout layoutRemove = view.findViewById(R.id.layout_remove);
        layoutRemove.setOnClickListener(this);

        // Only the visibility of the block changes; the notification switch and its stored value
        // stay in place on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Hide notification summary block on Android O and above
            layoutNotfBar.setVisibility(View.GONE);
        } else {
            layoutNotfBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id. Any of the three accuracy ids opens the same single-choice
        // dialog; ids not listed are ignored.
        switch (v.getId()) {

            case R.id.layout_apps:
                showFragment(new AppsExcludeFrag(), "AppsExcludeFrag");
                break;

            case R.id.tv_accuracy:
            case R.id.tv_accuracy_value:
            case R.id.tv_accuracy_desc:
                dialogSingleChoice(getString(R.string.accuracy));
                break;

            case R.id.layout_remove:
                dialogMultipleChoice(getString(R.string.remove));
                break;

            case R.id.tv_high_use_time:
                dialogTimePickerDialog(getString(R.string.dialog_timepicker_title));
                break;
        }
    }

    /**
     * Colours the tracking switch and sets the enabled state of the excluded-apps and accuracy
     * controls to match whether the switch is checked. It also logs that state each time it is
     * called.
     */
    private void refreshTrackingSwitch() {
        // Ex: EnableTracking true /  false
        mTracker.send(new HitBuilders.EventBuilder().setCategory("SwitchEvent").setAction("EnableTracking " + switchTracking.isChecked()).build());

        if (switchTracking.isChecked()) {
            switchTracking.setTextColor(getResources().getColor(R.color.primary_text));
            tvTrackingDesc.setEnabled(true);
            tvApps.setEnabled(true);
            tvAppsDesc.setEnabled(true);
            layoutApps.setEnabled(true);
            tvAccuracy.setEnabled(true);
            tvAccuracyValue.setEnabled(true);
            tvAccuracyDesc.setEnabled(true);
        } else {
            switchTracking.setTextColor(getResources().getColor(R.color.hind_disabled_text));
            tvTrackingDesc.setEnabled(false);
            tvApps.setEnabled(false);
            tvAppsDesc.setEnabled(false);
            layoutApps.setEnabled(false);
            tvAccuracy.setEnabled(false);
            tvAccuracyValue.setEnabled(false);
            tvAccuracyDesc.setEnabled(false);
        }
    }

    /**
     * Confirmation used before stopping tracking. The dialog can't be cancelled by touching
     * outside it, so the user must choose STOP or CANCEL.
     */
    private void dialogConfirm(String title, String message, final boolean enableTracking) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
                getActivity(), R.style.My_Theme_Dialog));
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // set positive button: Stop
        alertDialogBuilder.setCancelable(false).setPositiveButton("STOP",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Utilities.getInstance().stopTracking(getActivity());
                        // Stores the flag the caller passed in; the only caller in this class
                        // passes false.
                        appSession.setEnableTracking(enableTracking);
                        // The switch is unchecked only here, after the user confirms, because the
                        // click handler had put it back to checked.
                        switchTracking.setChecked(false);
                        refreshTrackingSwitch();
                    }
                });

        // set negative button: No
        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Lists the accuracy modes with the stored mode preselected; picking an entry applies it and
     * closes the list without needing an OK button.
     */
    private void dialogSingleChoice(String title) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
                getActivity(), R.style.My_Theme_Dialog));
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setCancelable(false).setSingleChoiceItems(AppConstants.ACCURACY_MODES, appSession.getAccuracyMode(),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Index 2 is not applied straight away; it is sent to the int overload of
                        // dialogConfirm and saved only if the user presses AGREE there.
                        if (which == 2) {
                            // Because which is an int, Java resolves this call to the accuracy
                            // overload rather than the tracking one.
                            dialogConfirm(getString(R.string.accuracy_dig_title), getString(R.string.accuracy_dig_message), which);
                        } else {
                            appSession.setAccuracyMode(which);
                            tvAccuracyValue.setText(AppConstants.ACCURACY_MODES[which]);

                            // Ex: EnableAccuracyMode Normal
                            mTracker.send(new HitBuilders.EventBuilder().setCategory("ClickEvent").setAction("EnableAccuracyMode " + AppConstants.ACCURACY_MODES[which]).build());
                        }

                        // The list dialog closes in both branches; for index 2 the confirmation
                        // dialog stays open on its own.
                        dialog.dismiss();
                    }
                });

        // set negative button: No
        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Lets the user pick one or more history ranges to delete. Items start unchecked, and on
     * REMOVE each selected index is handled by the switch below.
     */
    private void dialogMultipleChoice(String title) {

        // Four entries, matching cases 0 to 3 of the switch below; the array length must match
        // REMOVE_OPTIONS.
        final boolean[] checkedItems = {false, false, false, false};
        // Holds the checked indexes in the order they were ticked, so deletions run in that order.
        final List<Integer> selectedItemIndex = new ArrayList<>();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
                getActivity(), R.style.My_Theme_Dialog));
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setCancelable(false)
                .setMultiChoiceItems(AppConstants.REMOVE_OPTIONS, checkedItems,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int indexSelected,
                                                boolean isChecked) {
                                if (isChecked) {
                                    // An index is only added when it becomes checked and removed
                                    // when unchecked, so the list never holds duplicates.
                                    selectedItemIndex.add(indexSelected);
                                } else if (selectedItemIndex.contains(indexSelected)) {
                                    // Boxing with Integer.valueOf makes List.remove delete by
                                    // value; an int argument would remove by position and could
                                    // throw or drop the wrong entry.
                                    selectedItemIndex.remove(Integer.valueOf(indexSelected));
                                }
                            }
                        })

                        // Set the action buttons
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int idd) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("REMOVE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // With nothing selected, only a toast is shown and no data changes.
                        if (selectedItemIndex.size() < 1) {
                            Toast.makeText(getActivity(), getString(R.string.select_remove_opt),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // One DAO instance serves every selected range; for example, choosing
                            // 0 and 3 deletes today's data and then the last 30 days, each with
                            // its own event and toast.
                            AppUsagesDAO appUsagesDAO = new AppUsagesDAO();
                            for (int indexPos : selectedItemIndex) {
                                switch (indexPos) {
                                    case 0:
                                        mTracker.send(new HitBuilders.EventBuilder().setCategory("ClickEvent").setAction("RemovedHistory Today").build());
                                        appUsagesDAO.removeTodayList();
                                        shouldHomeRefresh = true;
                                        Toast.makeText(getActivity(), "Removed Successfully",
                                                Toast.LENGTH_SHORT).show();
                                        // Only the today case removes the live notification.
                                        Utilities.getInstance().removeLiveNotification(getActivity());
                                        break;
                                    case 1:
                                        mTracker.send(new HitBuilders.EventBuilder().setCategory("ClickEvent").setAction("RemovedHistory Yesterday").build());
                                        appUsagesDAO.removeYesterdayList();
                                        shouldHomeRefresh = true;
                                        Toast.makeText(getActivity(), "Removed Successfully",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2:
                                        mTracker.send(new HitBuilders.EventBuilder().setCategory("ClickEvent").setAction("RemovedHistory LastWeek").build());
                                        appUsagesDAO.removeLastWeekList();
                                        shouldHomeRefresh = true;
                                        Toast.makeText(getActivity(), "Removed Successfully",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3:
                                        mTracker.send(new HitBuilders.EventBuilder().setCategory("ClickEvent").setAction("RemovedHistory LastMonth").build());
                                        appUsagesDAO.removeLast30DaysList();
                                        shouldHomeRefresh = true;
                                        Toast.makeText(getActivity(), "Removed Successfully",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                            dialog.dismiss();
                        }
                    }
                });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Overload used for accuracy mode changes that need consent. DISAGREE leaves the stored mode
     * and label unchanged.
     */
    private void dialogConfirm(String title, String message, final int accuracyMode) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
                getActivity(), R.style.My_Theme_Dialog));
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // set positive button: Agree
        alertDialogBuilder.setCancelable(false).setPositiveButton("AGREE",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        appSession.setAccuracyMode(accuracyMode);
                        tvAccuracyValue.setText(AppConstants.ACCURACY_MODES[accuracyMode]);

                        dialog.dismiss();
                    }
                });

        // set negative button: No
        alertDialogBuilder.setNegativeButton("DISAGREE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The picker is used as a duration entry: hours and minutes form the daily usage limit, not a
     * clock time.
     */
    private void dialogTimePickerDialog(String title) {

        // The picker starts at the current time of day, not the stored limit.
        final Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), R.style.ThemeTimePickerDark,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Zero-padded label; for example, 1 hour 5 minutes shows as "01h 05m".
                        tvHighUseTime.setText(String.format("%02dh", selectedHour) + " " + String.format("%02dm", selectedMinute));

                        // Saved as seconds: 1h 5m becomes 3600 + 300 = 3900.
                        appSession.setDeviceUsagesTimeLimit((selectedHour * 60 * 60) + (selectedMinute * 60));
                        // Clearing the notified flag lets the high-usage alert fire again today
                        // against the new limit.
                        appSession.setTodayHighUsagesNotified(false);
                    }
                }, hour, minute, true);//Yes 24 hour time

        timePickerDialog.setTitle(title);

        // Below Lollipop the dialog window gets a transparent background; newer versions keep the
        // theme's default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        timePickerDialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Any options item finishes the activity. If history was deleted here, the splash-launch flag
     * and RESULT_OK are set first so the caller can tell that its data changed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (shouldHomeRefresh) {
            appSession.setSplashLaunch(true);
            getActivity().setResult(Activity.RESULT_OK);
        }

        getActivity().finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the content of R.id.container. Because the transaction is added to the back stack
     * under the same tag, Back returns to this screen.
     */
    private void showFragment(Fragment fragment, String tag) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.container, fragment, tag).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(tag);
        fragmentTransaction.commit();
    }
}
