/*
 * Drives the speed readout while a ValueAnimator runs. Each new integer step is stored on the host
 * fragment. At step 30 the measured value of the fragment's current SpeedTest is recorded in the
 * shared ValueRange and shown, and other steps show a random value drawn from the recorded range.
 */
package app.speedtest.stats;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import app.speedtest.model.SpeedTest;
import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;

public class ProgressAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final SpeedTestFragment fragment;
    public final AppUtils.ValueRange valueRange;
    public int animatedValue;
    public long resultValue;
    public long randomValue;

    public ProgressAnimationListener(SpeedTestFragment fragment, AppUtils.ValueRange valueRange) {
        this.fragment = fragment;
        this.valueRange = valueRange;

        // -1 marks each value as not yet set.
        animatedValue = -1;
        resultValue = -1;
        randomValue = -1;
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animationValue) {
        animatedValue = (Integer) animationValue.getAnimatedValue();
        // An int animator can report the same value on consecutive frames; comparing with
        // lastAnimatedProgress makes each step act only once.
        if (animatedValue == fragment.lastAnimatedProgress) {
            return;
        }
        fragment.lastAnimatedProgress = animatedValue;

        SpeedTest speedTest = fragment.speedTest;
        if (speedTest == null) {
            return;
        }

        // Step 30 records the real value into valueRange, so later random values stay near
        // measured ones.
        if (animatedValue == 30) {
            resultValue = speedTest.value;

            valueRange.record(resultValue);

            fragment.showValue(resultValue);
        } else {
            // Random value within the recorded range, or -1 when there is none yet.
            long spread;
            long value;
            if (valueRange.count > 0L && (spread = valueRange.spread) != 0L) {
                // With min 40 and spread 20, nextInt gives 0 to 19, so the shown value lies
                // between 40 and 59, and Math.max keeps it at least 1.
                value = Math.max(1L, valueRange.min + AppUtils.random.nextInt((int) spread));
            } else {
                value = -1L;
            }
            randomValue = value;

            fragment.showValue(randomValue);
        }
    }
}
