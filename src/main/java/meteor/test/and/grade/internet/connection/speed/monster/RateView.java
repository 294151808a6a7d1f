/*
 * Builds the five-star row once per dialog and keeps the last tapped count in rating. Each star's
 * listener captures its own 1-based count. setRating redraws all the stars and passes the count to
 * the activity's enableRateButton.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * Five stars inside the rate-us dialog. Tapping a star fills the stars up to it and enables the
 * dialog's Rate button.
 */
public class RateView {

    public static final int[] STARS = {R.id.rateStar1, R.id.rateStar2, R.id.rateStar3,
            R.id.rateStar4, R.id.rateStar5};

    public final MainActivity activity;
    public final MonsterDialog dialog;
    public final View view;
    /**
     * Stays 0 until a star is tapped.
     */
    public int rating;

    public RateView(MainActivity activity, MonsterDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        view = LayoutInflater.from(activity).inflate(R.layout.rate_view, null);
        for (int i = 0; i < STARS.length; i++) {
            // A new final variable on each pass lets every listener keep its own count: index 0
            // gives 1 and index 4 gives 5.
            final int stars = i + 1;
            view.findViewById(STARS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(stars);
                }
            });
        }
    }

    public void setRating(int stars) {
        rating = stars;
        // All five stars are redrawn every time, so a lower rating empties the stars above it;
        // setRating(2) fills indices 0 and 1 and empties 2 to 4.
        for (int i = 0; i < STARS.length; i++) {
            ((ImageButton) view.findViewById(STARS[i])).setImageResource(
                    i < stars ? R.drawable.star_fill : R.drawable.star_empty);
        }
        activity.enableRateButton(stars);
    }
}
