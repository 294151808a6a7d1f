/*
 * Runs the speed test screen. startTest may first ask about mobile data. runTest resets the
 * screen, locks navigation and starts a SpeedTestEngine that reports to a SpeedTestStateListener
 * holding this fragment. The remaining methods update the screen for a running, finished or failed
 * test. testStatus and speedTest hold the stage and result as last set, and showValue picks its
 * box from testStatus. resetView is the one way back to idle and also stops every animator and the
 * posted updater.
 */
package app.speedtest.stats;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.speedtest.engine.SpeedTestEngine;
import app.speedtest.model.SpeedTest;

import measurement.test.status.TestStatus;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.listeners.FragmentHost;
import meteor.test.and.grade.internet.connection.speed.listeners.MonsterDialogHost;
import meteor.test.and.grade.internet.connection.speed.listeners.SpeedTestListener;
import meteor.test.and.grade.internet.connection.speed.listeners.SpeedTestSaveListener;
import meteor.test.and.grade.internet.connection.speed.listeners.TestStateListener;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterController;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;

/**
 * The speed test tab. The start button runs SpeedTestEngine against the server of the setting
 * pref_speed_test_server; SpeedTestStateListener brings each step here, and the finished SpeedTest
 * goes to the host, which saves it.
 */
public class SpeedTestFragment extends Fragment {
    /**
     * Hidden while a test runs and shown again by resetView.
     */
    public View startTestLayout;
    public View appsLayout;
    /**
     * One dialog per view, reused by every show method; each method sets its buttons before
     * showing it.
     */
    public MonsterDialog monsterDialog;
    /**
     * Null unless the host is a MonsterDialogHost; showMonsterDialog then does nothing.
     */
    public MonsterController monsterController;

    /**
     * Null from runTest until it is set elsewhere; finishDownload, completeTest and
     * notifyCompleted read it, so it must be set before they run.
     */
    public SpeedTest speedTest;
    /**
     * Selects the value box in showValue, by ordinal.
     */
    public TestStatus testStatus = TestStatus.NOT_STARTED;
    /**
     * Set to -1 whenever a transfer animation starts.
     */
    public int lastAnimatedProgress = -1;
    /**
     * In pixels; resetView moves the results card right by this much, off the screen.
     */
    public int screenWidth;
    public int progressColor;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whoever posts it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public ValueAnimator transferAnimator;
    public ValueAnimator pulseAnimator;
    /**
     * Replaced by each runTest; startTest checks it to refuse a second test.
     */
    public SpeedTestEngine engine;

    public SpeedCircleView pingCircle;
    public SpeedCircleView downloadCircle;
    public SpeedCircleView uploadCircle;
    public TextView pingLabel;
    public TextView downloadLabel;
    public TextView uploadLabel;
    public TextView pingValue;
    public TextView downloadValue;
    public TextView uploadValue;
    public TextView statusText;
    public TextView gaugeView;
    public View startButton;
    public View resultLogo;
    public View resultsCard;
    public TextView resultPing;
    public TextView resultDownload;
    public TextView resultUpload;
    public TestProgressBar progressBar;

    /** Moves the progress bar on while a transfer runs; posted at DL_PREPARING. */
    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Moves one step per tick up to 100, so from 0 the bar is full after 10 s.
            if (progressBar != null && progressBar.getProgress() < 100) {
                progressBar.setProgress(progressBar.getProgress() + 1);
            }
            // Re-posts itself every 100 ms, even at 100, until resetView removes it.
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MonsterDialogHost) {
            monsterController = ((MonsterDialogHost) context).getMonsterController();
        }
        if (context instanceof FragmentHost) {
            ((FragmentHost) context).onFragmentAttached(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_speed_test, container, false);
        startTestLayout = rootView.findViewById(R.id.startTestLayout);
        startButton = rootView.findViewById(R.id.startButton);
        statusText = rootView.findViewById(R.id.statusText);
        gaugeView = rootView.findViewById(R.id.gaugeView);
        progressBar = rootView.findViewById(R.id.progressBar);
        pingCircle = rootView.findViewById(R.id.pingCircle);
        downloadCircle = rootView.findViewById(R.id.downloadCircle);
        uploadCircle = rootView.findViewById(R.id.uploadCircle);
        pingLabel = rootView.findViewById(R.id.pingLabel);
        downloadLabel = rootView.findViewById(R.id.downloadLabel);
        uploadLabel = rootView.findViewById(R.id.uploadLabel);
        pingValue = rootView.findViewById(R.id.pingValue);
        downloadValue = rootView.findViewById(R.id.downloadValue);
        uploadValue = rootView.findViewById(R.id.uploadValue);
        resultsCard = rootView.findViewById(R.id.resultsCard);
        resultLogo = rootView.findViewById(R.id.resultLogo);
        resultPing = rootView.findViewById(R.id.resultPing);
        resultDownload = rootView.findViewById(R.id.resultDownload);
        resultUpload = rootView.findViewById(R.id.resultUpload);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        progressColor = ContextCompat.getColor(inflater.getContext(), R.color.speed_test_progress);
        monsterDialog = new MonsterDialog(inflater.getContext());
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
            }
        });
        // Puts the new views in the idle look; it also calls setTestRunning(false), which
        // re-enables the host's tabs.
        resetView(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the updater and the animators before the views are dropped, so none of them
        // touches a destroyed view.
        resetView(this);
        super.onDestroyView();
    }

    /** On mobile data the data-usage dialog comes first, unless the user asked not to see it again. */
    public void startTest() {
        // A tap while the engine is running is ignored.
        if (engine != null && engine.running) {
            return;
        }
        ConnectivityManager connectivity = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // On Wi-Fi, or with no network, the test runs at once. On mobile data the dialog shows
        // until the preference is true, and it is false by default.
        if (network != null && network.getType() == ConnectivityManager.TYPE_MOBILE
                && !AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_data_usage", false)) {
            // The dialog's got-it button then starts the test.
            showDataUsageDialog();
            return;
        }
        runTest();
    }

    public void showDataUsageDialog() {
        // The check box is the dialog's content; both listeners get it so that they can read its
        // state.
        final CheckBox box = (CheckBox) getLayoutInflater().inflate(R.layout.dialog_data_usage, null);
        final GotItClickListener gotIt = new GotItClickListener(this, box);
        final DataUsageConfirmListener checkUsage = new DataUsageConfirmListener(this, box);
        // The order is gotIt's handling, then dismiss, then the test.
        monsterDialog.setPositiveButton(getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotIt.onClick(v);
                monsterDialog.dismiss();
                runTest();
            }
        });
        // This path dismisses the dialog without starting a test.
        monsterDialog.setNegativeButton(getString(R.string.check_usage), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monsterDialog.dismiss();
                checkUsage.onClick(v);
            }
        });
        monsterDialog.show(getString(R.string.data_usage_title), getString(R.string.data_usage_message), box);
    }

    public void runTest() {
        // Clears the last run's views and animations before anything new is shown. speedTest and
        // testStatus go back to none, so showValue starts on the ping box.
        resetView(this);
        speedTest = null;
        testStatus = TestStatus.NOT_STARTED;
        // Locks the start button and host navigation before the engine starts.
        setTestRunning(true);
        startTestLayout.setVisibility(View.GONE);
        setStatusText(getString(R.string.testing_ping));
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setAlpha(1);
        progressBar.setIndeterminate(true);
        // These stay hidden until their stage; fadeTo and fadeInAfter can bring them back.
        for (View view : new View[]{downloadCircle, uploadCircle, pingValue, downloadValue, uploadValue, uploadLabel}) {
            view.setAlpha(0);
        }
        pingCircle.markRunning();
        // The gauge alpha goes from 1 to 0.4 and back, 1.2 s per full swing, until the animator is
        // cancelled.
        pulseAnimator = ValueAnimator.ofFloat(1f, 0.4f);
        pulseAnimator.setDuration(600);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                gaugeView.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        pulseAnimator.start();

        // The setting overrides the server given in resources.
        String server = AppPreferences.getInstance().getPreferences()
                .getString("pref_speed_test_server", getString(R.string.speed_test_server));
        // A fresh engine for each run, with its listener holding this fragment.
        engine = new SpeedTestEngine(requireContext(), server, new SpeedTestStateListener(this));
        // Returns at once; the stages arrive later from the engine thread.
        engine.start();
    }

    /** Starts the animation of the transfer that comes next: download at DL_PREPARING, upload at UL_STARTED. */
    public void startTransferAnimation() {
        // Cancelling first keeps just one transfer animator at a time.
        if (transferAnimator != null) {
            transferAnimator.cancel();
        }
        lastAnimatedProgress = -1;
        // Counts from 0 to 30 every 600 ms, repeating until cancelled.
        transferAnimator = ValueAnimator.ofInt(0, 30);
        transferAnimator.setDuration(600);
        transferAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // ProgressAnimationListener gets this fragment and a fresh ValueRange each time.
        transferAnimator.addUpdateListener(new ProgressAnimationListener(this, new AppUtils.ValueRange()));
        transferAnimator.start();
    }

    /** Ends the download step with its measured value. */
    public void finishDownload() {
        // Stops the download animation before the final value is shown.
        if (transferAnimator != null) {
            transferAnimator.cancel();
        }
        // Needs speedTest to be set; testStatus picks the box for its value.
        showValue(speedTest.value);
    }

    /** Ends the test: the last value, the place of the test and the results card. */
    public void completeTest() {
        if (transferAnimator != null) {
            transferAnimator.cancel();
        }
        Activity activity = getActivity();
        // Without MainActivity, the permission or a location fix, the result keeps 0, 0, which
        // ResultChecker treats as no place.
        if (activity instanceof MainActivity && MainActivity.hasLocationPermission(activity)) {
            Location location = ((MainActivity) activity).getLastLocation();
            if (location != null) {
                speedTest.latitude = location.getLatitude();
                speedTest.longitude = location.getLongitude();
            }
        }
        showValue(speedTest.value);
        if (resultsCard != null) {
            Resources resources = resultsCard.getResources();
            resultPing.setText(resources.getString(R.string.ping) + ": " + resources.getString(R.string.value_ms, speedTest.latency));
            // kbit/s divided by 1000, so 16777 shows as 16.777 through value_mbps.
            resultDownload.setText(resources.getString(R.string.download) + ": " + resources.getString(R.string.value_mbps, speedTest.downloadSpeed / 1000.0));
            resultUpload.setText(resources.getString(R.string.upload) + ": " + resources.getString(R.string.value_mbps, speedTest.uploadSpeed / 1000.0));
        }
    }

    /** Hands the finished test to the host, which saves it and tells the other tabs. */
    public void notifyCompleted() {
        Activity activity = getActivity();
        if (activity instanceof SpeedTestSaveListener) {
            ((SpeedTestSaveListener) activity).saveSpeedTestResult(speedTest);
        }
        // The finish callback comes after the save call.
        if (activity instanceof SpeedTestListener) {
            ((SpeedTestListener) activity).onSpeedTestFinished(speedTest);
        }
    }

    /** Shows a value of the running step: the ping in ms, the speeds (kbit/s) in Mbps; below 0 nothing yet. */
    public void showValue(long value) {
        // Before onCreateView there is nothing to show.
        if (gaugeView == null) {
            return;
        }
        Resources resources = gaugeView.getResources();
        if (value < 0) {
            gaugeView.setText(R.string.no_value);
            return;
        }
        // Relies on TestStatus declaring its stages in run order. Stages up to DL_PREPARING use
        // the ping box, stages up to UL_PREPARING the download box, and later stages the upload
        // box. For example, 23 at DL_PREPARING shows through value_ms, and 16777 at DL_RUNNING
        // shows as 16.777 through value_mbps.
        int step = testStatus.ordinal();
        TextView valueView = step <= TestStatus.DL_PREPARING.ordinal() ? pingValue
                : step <= TestStatus.UL_PREPARING.ordinal() ? downloadValue : uploadValue;
        String text = valueView == pingValue ? resources.getString(R.string.value_ms, value)
                : resources.getString(R.string.value_mbps, value / 1000.0);
        gaugeView.setText(text);
        // The same text goes to the gauge and to the stage's own box.
        valueView.setText(text);
    }

    public void setStatusText(String text) {
        // statusText is null before the view exists.
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    public void setResultsVisible(boolean visible) {
        if (resultsCard != null) {
            resultsCard.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** While a test runs, the start button, the tabs, paging and the drawer icon are off. */
    public void setTestRunning(boolean running) {
        if (startButton != null) {
            startButton.setEnabled(!running);
            startButton.setClickable(!running);
        }
        // getActivity is null once the fragment is detached, and the instanceof checks then just
        // skip the host calls.
        Activity activity = getActivity();
        if (activity instanceof TestStateListener) {
            TestStateListener host = (TestStateListener) activity;
            host.setTabsEnabled(!running);
            // Paging comes back only if the swipe setting is on as well.
            host.setPagingEnabled(!running && AppPreferences.getInstance().isSwipeEnabled());
            host.setNavigationIconEnabled(!running);
        }
        // onTestStarted is sent on start only; ending a test sends nothing here.
        if (running && activity instanceof SpeedTestListener) {
            ((SpeedTestListener) activity).onTestStarted();
        }
    }

    /**
     * alpha is an int, so 0 and 1 are the useful values; the fade takes 300 ms with no delay.
     */
    public void fadeTo(View view, int alpha) {
        fadeTo(view, alpha, 300, 0);
    }

    public void fadeTo(View view, int alpha, int duration, int delay) {
        view.animate().alpha(alpha).setDuration(duration).setStartDelay(delay).start();
    }

    /**
     * Fades to fully shown after delay ms, over 300 ms.
     */
    public void fadeInAfter(View view, int delay) {
        fadeTo(view, 1, 300, delay);
    }

    /** The monster of this tab: after a test it offers the results, else it just shows. */
    public void showMonsterDialog() {
        if (monsterController == null) {
            return;
        }
        if (resultsCard != null && resultsCard.getVisibility() == View.VISIBLE) {
            monsterController.showResults();
        } else {
            monsterController.showMonster();
        }
    }

    /** Explains how to start a test; with withStart the dialog can start it too. */
    public void showTestStartDialog(boolean withStart) {
        monsterDialog.setPositiveButton(getString(R.string.got_it), null);
        if (withStart) {
            monsterDialog.setNegativeButton(getString(R.string.start_test), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    monsterDialog.dismiss();
                    // performClick goes through startTest, so the mobile-data check still applies.
                    startButton.performClick();
                }
            });
        }
        monsterDialog.show(getString(R.string.test_start_title), getString(R.string.test_start_message), null);
    }

    public void showAppsDialog() {
        monsterDialog.setPositiveButton(getString(R.string.got_it), null);
        monsterDialog.show(getString(R.string.monster_apps_title), getString(R.string.monster_apps_message), null);
    }

    /** Back to the start: no test running, values cleared, results card hidden. */
    public static void resetView(SpeedTestFragment fragment) {
        // Runs before the view check, so the timers stop even when no views exist.
        fragment.handler.removeCallbacks(fragment.updateRunnable);
        if (fragment.transferAnimator != null) {
            fragment.transferAnimator.cancel();
        }
        if (fragment.pulseAnimator != null) {
            fragment.pulseAnimator.cancel();
        }
        // Before onCreateView there are no views to reset.
        if (fragment.gaugeView == null) {
            return;
        }
        for (TextView view : new TextView[]{fragment.pingValue, fragment.downloadValue, fragment.uploadValue, fragment.gaugeView}) {
            view.setText(R.string.no_value);
        }
        for (View view : new View[]{fragment.pingCircle, fragment.downloadCircle, fragment.uploadCircle,
                fragment.pingLabel, fragment.downloadLabel, fragment.uploadLabel, fragment.pingValue,
                fragment.downloadValue, fragment.uploadValue, fragment.gaugeView, fragment.startTestLayout}) {
            // Cancelling running fades first keeps them from overriding the values set next.
            view.animate().cancel();
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setTranslationY(0);
        }
        // All three rings go back to the idle outline.
        fragment.pingCircle.markIdle();
        fragment.downloadCircle.markIdle();
        fragment.uploadCircle.markIdle();
        fragment.progressBar.setVisibility(View.GONE);
        fragment.resultsCard.animate().cancel();
        // Made invisible and shifted one screen width to the right, off the screen.
        fragment.resultsCard.setAlpha(0);
        fragment.resultsCard.setTranslationX(fragment.screenWidth);
        fragment.resultLogo.setAlpha(0);
        fragment.setResultsVisible(false);
        fragment.startTestLayout.setVisibility(View.VISIBLE);
        fragment.setStatusText("");
        // This also re-enables the host's tabs, paging and drawer icon.
        fragment.setTestRunning(false);
    }

    public static void showErrorState(SpeedTestFragment fragment) {
        // statusText supplies the resources, so nothing happens before the view exists; only the
        // text changes, and the rest of the screen stays as the failure left it.
        if (fragment.statusText != null) {
            fragment.setStatusText(fragment.statusText.getResources().getString(R.string.speed_test_failed));
        }
    }
}
