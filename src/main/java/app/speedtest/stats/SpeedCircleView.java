/*
 * Draws one circle centred in the view, filled in the active colour or outlined in the idle one
 * according to active. Each mark call invalidates the view, so onDraw repaints with the new look.
 */
package app.speedtest.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The ring of one step of the test (ping, download, upload). markRunning() marks it as the running
 * step, markIdle() turns it back to the idle ring.
 */
public class SpeedCircleView extends View {
    public boolean active;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpeedCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A stroke of 4 dp converted to pixels: a density of 2.75 gives 11 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void markRunning() {
        active = true;
        invalidate();
    }

    public void markIdle() {
        active = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(active ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), active ? R.color.speed_circle_active : R.color.speed_circle));
        // Shrinking by the whole stroke width keeps the half of the stroke that lies outside the
        // radius inside the view: a 200 by 120 view with an 11 px stroke gives 60 − 11 = 49.
        float radius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
