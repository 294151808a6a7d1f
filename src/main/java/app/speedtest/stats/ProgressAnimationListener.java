package app.speedtest.stats;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import app.speedtest.model.SpeedTest;
import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;

/**
 * On each new animator step it shows the real value at step 30, and otherwise a random value drawn
 * from the recorded range.
 */
public class ProgressAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final SpeedTestFragment fragment;
    public final AppUtils.DelayRange delayRange;
    public int animatedValue;
    public long resultValue;
    public long randomDelay;

    public ProgressAnimationListener(SpeedTestFragment fragment, AppUtils.DelayRange delayRange) {
        this.fragment = fragment;
        this.delayRange = delayRange;

        animatedValue = -1;
        resultValue = -1;
        randomDelay = -1;
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animationValue) {
        animatedValue = (Integer) animationValue.getAnimatedValue();
        // Repeated steps are skipped. lastAnimatedProgress is shared through the fragment.
        if (animatedValue == fragment.lastAnimatedProgress) {
            return;
        }
        fragment.lastAnimatedProgress = animatedValue;

        SpeedTest speedTest = fragment.speedTest;
        if (speedTest == null) {
            return;
        }

        // Step 30 records the real value into delayRange, so later random values stay near
        // measured ones.
        if (animatedValue == 30) {
            resultValue = speedTest.value;

            delayRange.record(resultValue);

            fragment.showValue(resultValue);
        } else {
            // Random value within the recorded range, or -1 when there is none yet.
            long spread;
            long delay;
            // Result is min plus 0..spread-1, at least 1. Example: min 20 and spread 10 gives
            // 20..29. With no samples or zero spread it is -1. nextInt needs the int-cast spread
            // to be positive.
            if (delayRange.count > 0L && (spread = delayRange.spread) != 0L) {
                delay = Math.max(1L, delayRange.min + AppUtils.random.nextInt((int) spread));
            } else {
                delay = -1L;
            }
            randomDelay = delay;

            fragment.showValue((long) (int) randomDelay);
        }
    }
}
