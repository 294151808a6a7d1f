/*
 * One listener per star of the feedback screen, each holding its own 1-based star number. A click
 * writes that number to the activity's ratingValue and redraws all the stars.
 */
package meteor.test.and.grade.internet.connection.speed.ui;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

/**
 * A star of the feedback screen's rating: tapping star N makes the rating N and fills the stars
 * up to it.
 */
public class RatingStarListener implements View.OnClickListener {

    public final MessageMonsterActivity activity;
    public final int star;

    public RatingStarListener(MessageMonsterActivity activity, int star) {
        this.activity = activity;
        this.star = star;
    }

    @Override
    public void onClick(View view) {
        activity.ratingValue = star;
        // With star 3 of five, indices 0 to 2 are filled and 3 to 4 emptied, so tapping a lower
        // star also clears the stars above it.
        for (int i = 0; i < activity.ratingStars.length; i++) {
            activity.ratingStars[i].setImageResource(i < star ? R.drawable.star_fill : R.drawable.star_empty);
        }
    }
}
