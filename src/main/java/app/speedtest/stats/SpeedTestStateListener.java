/*
 * Passes speed engine callbacks to the speed test screen. Each state change is posted to the UI
 * thread, where a SpeedTest built from the result and the status are stored on the fragment before
 * a switch on the status drives the screen: the ping circle gives way to download at DL_PREPARING,
 * download finishes and upload takes over at UL_PREPARING and UL_STARTED, and JUST_COMPLETED
 * reveals the results. Engine errors reset the view and show the error state. Without an activity,
 * both callbacks do nothing.
 */
package app.speedtest.stats;

import android.app.Activity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import app.speedtest.engine.SpeedTestEngine;
import app.speedtest.model.SpeedTest;
import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;

import measurement.log.Logger;
import measurement.result.TestResult;
import measurement.test.status.TestStatus;

import meteor.test.and.grade.internet.connection.speed.R;

public class SpeedTestStateListener implements SpeedTestEngine.SpeedTestListener {
    private static final String TAG = "SpeedtestFragment";

    public final SpeedTestFragment speedTestFragment;

    public SpeedTestStateListener(SpeedTestFragment speedTestFragment) {
        this.speedTestFragment = speedTestFragment;
    }

    @Override
    public void onTestStateChanged(final TestStatus status, final TestResult result) {
        Logger.debug(TAG, "onNewValue() called with: status = [" + status + "], result = [" + result + "]");

        Activity activity = speedTestFragment.getActivity();
        // Without an activity there is no UI thread to post to, so the state change is dropped,
        // including the completion notice at the end.
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // The wrapped result is stored before the switch, so showValue and
                // ProgressAnimationListener read the newest value.
                SpeedTest speedTest = new SpeedTest(result);

                SpeedTestFragment fragment = speedTestFragment;
                TestStatus currentStatus = status;
                fragment.speedTest = speedTest;
                fragment.testStatus = currentStatus;
                // Cases match TestStatus by ordinal, so reordering that enum's constants shifts
                // every branch; each case's log text names the state it expects.
                switch (currentStatus.ordinal()) {
                    case 0:
                        Logger.debug(TAG, "[speed] NOT_STARTED");
                        break;
                    case 1:
                        Logger.debug(TAG, "[speed] PRE_TEST_RUNNING");

                        break;
                    case 2:
                        Logger.debug(TAG, "[speed] PING_RUNNING");

                        if (currentStatus.error) {
                            Logger.error(TAG, "Error in ping");

                            fragment.fadeTo(fragment.pingCircle, 0);
                        }
                        break;
                    case 3:

                        Logger.debug(TAG, "[speed] DL_PREPARING");

                        // The value is shown even when the status carries an error.
                        fragment.showValue(fragment.speedTest.value);
                        if (currentStatus.error) {
                            fragment.fadeTo(fragment.downloadCircle, 0);
                        }

                        if (!currentStatus.error) {
                            // Views are changed only while the fragment is attached; when it is
                            // detached the state is still stored but the screen stays as it was.
                            if (AppUtils.isFragmentAttached(fragment)) {
                                fragment.pingCircle.markIdle();
                                fragment.downloadCircle.markRunning();
                                // Animations left from the previous phase are cancelled before
                                // startTransferAnimation starts a new one.
                                if (fragment.transferAnimator != null && fragment.transferAnimator.isRunning()) {
                                    fragment.transferAnimator.cancel();
                                }
                                if (fragment.pulseAnimator != null && fragment.pulseAnimator.isRunning()) {
                                    fragment.pulseAnimator.cancel();
                                }

                                // Each label slides so its centre sits at four fifths of the
                                // screen width. With screenWidth 1080 and a label 200 wide, x is
                                // 1080 - 216 - 100 = 764.
                                fragment.pingLabel.animate().x(fragment.screenWidth - (fragment.screenWidth / 5) - (fragment.pingLabel.getWidth() / 2)).setDuration(500).start();
                                fragment.downloadLabel.animate().x(fragment.screenWidth - (fragment.screenWidth / 5) - (fragment.downloadLabel.getWidth() / 2)).setDuration(500).start();

                                fragment.setStatusText(fragment.getString(R.string.testing_download));
                                // updateRunnable is posted here and removed again at
                                // JUST_COMPLETED.
                                fragment.handler.post(fragment.updateRunnable);
                                fragment.fadeTo(fragment.pingCircle, 0);
                                fragment.fadeTo(fragment.downloadCircle, 1, 300, 0);

                                fragment.downloadCircle.animate().translationY(-50.0F).setDuration(900).setInterpolator(new DecelerateInterpolator()).start();

                                fragment.fadeTo(fragment.pingValue, 1, 300, 0);
                                fragment.fadeTo(fragment.downloadValue, 1, 300, 0);

                                // The bar leaves indeterminate mode and restarts from 0 for the
                                // download phase.
                                fragment.progressBar.setIndeterminate(false);
                                fragment.progressBar.setProgress(0);
                                fragment.progressBar.setColor(fragment.progressColor);

                                fragment.startTransferAnimation();
                            }
                        }
                        break;
                    case 4:
                        Logger.debug(TAG, "[speed] DL_STARTED");
                        fragment.showValue(fragment.speedTest.value);
                        break;
                    case 5:
                        Logger.debug(TAG, "[speed] DL_RUNNING");

                        if (currentStatus.error) {
                            fragment.fadeTo(fragment.downloadCircle, 0);
                        }
                        break;
                    case 6:
                        Logger.debug(TAG, "[speed] UL_PREPARING");

                        // finishDownload runs before the error check, so it runs on failed uploads
                        // too.
                        fragment.finishDownload();

                        if (currentStatus.error) {
                            if (AppUtils.isFragmentAttached(fragment)) {
                                // The toast needs an attached context, but the upload circle fades
                                // out either way.
                                Toast.makeText(fragment.getContext(), R.string.upload_failed, Toast.LENGTH_SHORT).show();
                            }
                            fragment.fadeTo(fragment.uploadCircle, 0);
                        }


                        break;
                    case 7:
                        Logger.debug(TAG, "[speed] UL_STARTED");

                        if (currentStatus.error) {
                            fragment.fadeTo(fragment.uploadCircle, 0);
                        } else if (AppUtils.isFragmentAttached(fragment)) {
                            fragment.downloadCircle.markIdle();
                            fragment.uploadCircle.markRunning();

                            fragment.setStatusText(fragment.getString(R.string.testing_upload));

                            fragment.fadeTo(fragment.downloadCircle, 0);
                            fragment.fadeTo(fragment.uploadCircle, 1, 300, 0);

                            // The upload circle returns to translationY 0, and the ping and
                            // download values move their centres to one fifth of the width; for
                            // example 1080 / 5 - 200 / 2 = 116.
                            fragment.uploadCircle.animate().translationY(0).setDuration(900).setInterpolator(new DecelerateInterpolator()).start();
                            fragment.pingValue.animate().x(fragment.screenWidth / 5 - fragment.pingValue.getWidth() / 2).setDuration(500).start();
                            fragment.downloadValue.animate().x(fragment.screenWidth / 5 - fragment.downloadValue.getWidth() / 2).setDuration(500).start();

                            fragment.fadeTo(fragment.uploadLabel, 1, 300, 0);
                            fragment.fadeTo(fragment.uploadValue, 1, 300, 0);

                            if (fragment.pulseAnimator != null && fragment.pulseAnimator.isRunning()) {
                                fragment.pulseAnimator.cancel();
                            }

                            fragment.progressBar.setColor(fragment.progressColor);
                            fragment.progressBar.setIndeterminate(false);
                            fragment.progressBar.setProgress(0);

                            fragment.startTransferAnimation();
                        }
                        break;
                    case 8:
                        Logger.debug(TAG, "[speed] UL_RUNNING");
                        break;
                    case 9:
                        Logger.debug(TAG, "[speed] JUST_COMPLETED");

                        // completeTest runs whether or not the fragment is attached; only the view
                        // changes below depend on it.
                        fragment.completeTest();
                        if (AppUtils.isFragmentAttached(fragment)) {
                            fragment.setStatusText(fragment.getString(R.string.speed_test_results));

                            fragment.fadeTo(fragment.uploadCircle, 0);

                            fragment.progressBar.setAlpha(0);

                            fragment.startButton.setEnabled(true);
                            fragment.startButton.setClickable(true);

                            fragment.handler.removeCallbacks(fragment.updateRunnable);

                            if (fragment.pulseAnimator != null && fragment.pulseAnimator.isRunning()) {
                                // end() moves the pulse animation to its final values instead of
                                // stopping it partway as cancel() would.
                                fragment.pulseAnimator.end();
                            }

                            fragment.pingCircle.markIdle();
                            fragment.downloadCircle.markIdle();
                            fragment.uploadCircle.markIdle();

                            fragment.progressBar.setVisibility(View.GONE);

                            // The labels and the ping value fade in 200 ms apart, the gauge and
                            // logo follow after 300 ms, and the results card slides in after 700
                            // ms.
                            fragment.fadeInAfter(fragment.pingLabel, 0);
                            fragment.fadeInAfter(fragment.uploadLabel, 200);
                            fragment.fadeInAfter(fragment.pingValue, 400);

                            fragment.gaugeView.animate().alpha(1).setDuration(600).setStartDelay(300).start();

                            fragment.resultLogo.setX(0);

                            fragment.resultLogo.animate().alpha(1).setDuration(600).setStartDelay(300).start();

                            fragment.resultsCard.animate().alpha(1).setInterpolator(new DecelerateInterpolator()).translationX(0).setDuration(750).setStartDelay(700).start();

                            fragment.fadeTo(fragment.downloadLabel, 0, 50, 0);

                            fragment.fadeTo(fragment.downloadValue, 0, 50, 0);

                            fragment.fadeTo(fragment.uploadValue, 0, 50, 0);

                            fragment.setResultsVisible(true);

                            if (fragment.monsterController != null) {
                                fragment.monsterController.showResults();
                            }

                            fragment.setTestRunning(false);
                        }
                        break;
                    case 10:
                        Logger.debug(TAG, "[speed] ALREADY_COMPLETED");
                        break;
                    default:
                        break;
                }

                // Publish state after the main test states.
                if (status == TestStatus.JUST_COMPLETED) {
                    // This runs outside the attached check, so notifyCompleted fires whenever an
                    // activity existed for the post.
                    speedTestFragment.notifyCompleted();
                }
            }
        });
    }

    @Override
    public void onTestError(int errorCode) {
        Logger.debug(TAG, "onError() called with: errorCode = [" + errorCode + "]");

        // Like state changes, errors are applied on the UI thread and dropped when there is no
        // activity.
        Activity activity = speedTestFragment.getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // The view is reset before the error state is shown, and both are static helpers
                // that take the fragment.
                SpeedTestFragment.resetView(speedTestFragment);
                SpeedTestFragment.showErrorState(speedTestFragment);
            }
        });
    }
}
