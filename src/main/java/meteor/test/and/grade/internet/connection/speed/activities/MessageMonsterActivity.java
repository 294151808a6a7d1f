/*
 * Shows a feedback form and hands the finished message to an email app. onCreate wires the
 * toolbar, text input and send button, then reads the launching intent: a RATING_VALUE extra
 * switches to the rating layout with five stars, and otherwise the category radio group is shown.
 * sendFeedback checks the text and uses isSending so only one send runs at a time. It then builds
 * a subject from the rating or the chosen category and starts a mailto ACTION_SENDTO activity with
 * request code 100. onActivityResult shows a thank-you for that code, and onPostResume clears
 * isSending and hides the progress bar so the form can be sent again.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.util.CommonUtils;

import com.google.android.material.snackbar.Snackbar;

import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;
import meteor.test.and.grade.internet.connection.speed.ui.RatingStarListener;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Display the form for user feedback on Meteor. The starting intent carries
 * the rating value if the feedback is for a rating vote.
 */

public class MessageMonsterActivity extends BaseActivity{

    /**
     * Set by sendFeedback when a send starts and cleared in onPostResume. getAndSet makes the
     * check and the set one atomic step, so a second tap or Done press while the email app is
     * starting sends nothing.
     */
    public AtomicBoolean isSending = new AtomicBoolean(false);
    public Toolbar toolbar;
    public TextView titleView;
    public EditText feedbackInput;
    public ImageButton sendButton;
    /**
     * Only created and filled in the rating branch of onCreate, so it stays null when the screen
     * opens without RATING_VALUE.
     */
    public ImageButton[] ratingStars;
    public ProgressBar progressBar;
    public RadioGroup optionsGroup;
    public LinearLayout starsLayout;
    /**
     * True only when the intent carried RATING_VALUE. It makes sendFeedback use the rating
     * subject, log the rating and prepend the value to the text.
     */
    public boolean hasRating = false;
    /**
     * Read from the RATING_VALUE extra, with 0 if the value is missing. Stars whose index is below
     * it are drawn filled.
     */
    public int ratingValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_monster);

        toolbar = findViewById(R.id.toolbarMessageMonsterActivity);
        toolbar.setTitle(R.string.message_monster);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar()
                    .setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException ex) {
            CommonUtils.logExceptionWithTag("MessageMonsterActivity",ex);
        }
        getSupportActionBar()
                .setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageMonsterActivity.this.finish();
            }
        });

        titleView = findViewById(R.id.titleMessageMonster);
        feedbackInput = findViewById(R.id.etFeedback);
        sendButton = findViewById(R.id.btSendFeedback);
        progressBar = findViewById(R.id.pbActivityIndicator);
        optionsGroup = findViewById(R.id.rgFeedbackOptions);
        starsLayout = findViewById(R.id.layoutStars);
        final ScrollView scrollView = findViewById(R.id.scrollViewMessageMonster);

        // All three callbacks call scrollToEnd, so the scroll view keeps moving to its end as the
        // user types, before, during and after each change.
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                scrollToEnd(scrollView);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                scrollToEnd(scrollView);
            }

            @Override
            public void afterTextChanged(Editable editable) {

                scrollToEnd(scrollView);
            }
        });
        feedbackInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {

                // Only the keyboard's Done action sends and returns true to consume the event. Any
                // other action returns false, so its default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendFeedback(MessageMonsterActivity.this);
                    return true;
                }
                return false;
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendFeedback(MessageMonsterActivity.this);
            }
        });
        sendButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Giving the send button focus, for example through keyboard navigation, performs
                // a click, so reaching it by focus also sends.
                if(hasFocus){
                    view.performClick();
                }
            }
        });

        Intent intent = this.getIntent();
        if (intent.hasExtra("RATING_VALUE")) {
            hasRating = true;
            starsLayout.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.message_monster_header_vote));
            // Example: a value of 3 fills stars 0 to 2 (i < 3) and leaves stars 3 and 4 empty. A
            // value of 0 leaves all five empty.
            ratingValue = intent.getIntExtra("RATING_VALUE", 0);
            // INVISIBLE hides the category options but keeps their space in the layout. A rating
            // send never reads the selected category.
            optionsGroup.setVisibility(View.INVISIBLE);
            feedbackInput.setHint(getResources().getString(
                    R.string.message_monster_hint_vote));
            ratingStars = new ImageButton[5];
            ratingStars[0] = findViewById(R.id.ratingStar1);
            ratingStars[1] = findViewById(R.id.ratingStar2);
            ratingStars[2] = findViewById(R.id.ratingStar3);
            ratingStars[3] = findViewById(R.id.ratingStar4);
            ratingStars[4] = findViewById(R.id.ratingStar5);

            for (int i = 0; i < ratingStars.length; i++) {
                ratingStars[i].setImageResource(i < ratingValue ?
                        R.drawable.star_fill : R.drawable.star_empty);
                // Each star gets a RatingStarListener built with this activity and the star's
                // 1-based position, from 1 to 5.
                ratingStars[i].setOnClickListener(new RatingStarListener(this, i + 1));
            }
        }

        else {
            starsLayout.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.message_monster_header));
            // This extra preselects the Idea option, so the subject becomes the feature-idea one
            // unless the user picks another category.
            if(intent.hasExtra("INTENT_ACTION_REQUEST_MORE_APPS")){
                RadioButton rbIdea = findViewById(R.id.rbIdea);
                rbIdea.setChecked(true);
            }
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        CommonUtils.logDebug("MessageMonsterActivity", "onPostResume()");
        // Runs after every resume, including the return from the email app. Clearing the flag here
        // lets the user send again.
        isSending.set(false);
        progressBar.setVisibility(View.GONE);
    }

    public final void scrollToEnd(ScrollView scrollView){

        // Scrolls vertically to the y value of the view's own bottom edge. The horizontal position
        // is always reset to 0.
        scrollView.scrollTo(0, scrollView.getBottom());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used in sendFeedback. The result code is not checked, so the
        // thank-you appears however the email app was left.
        if (requestCode == 100){
            RelativeLayout relativeLayout  = findViewById(R.id.activity_message_monster);
            String thankYouMessage = getString(R.string.thanks_for_feedback);
            // The Snackbar needs a view to attach to. If the root layout is not found, a Toast
            // shows the same message.
            if(relativeLayout != null){
                Snackbar.make(relativeLayout, thankYouMessage, Snackbar.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(this, thankYouMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Static and takes the activity explicitly. It reads and writes that activity's fields and
     * views, so it must run on the UI thread.
     */
    public static void sendFeedback(final MessageMonsterActivity activity){

        String text = activity.feedbackInput.getText().toString();
        if(text == null || text.isEmpty()){
            // On empty input the method focuses the field, shows an inline error and returns
            // before touching isSending. The user can simply type and try again.
            activity.feedbackInput.requestFocus();
            activity.feedbackInput
                    .setError(activity.getResources().getString(R.string.please_write_something));
            return;
        }

        //This will return the previous boolean and then set it to true
        //so future calls to this will receive true and not be able to send feedback
        if(!activity.isSending.getAndSet(true)) {
            // Stays visible until onPostResume hides it.
            activity.progressBar.setVisibility(View.VISIBLE);
            String subject;

            //Inside the rating dialog the rating value is prepended to the text
            if(activity.hasRating){
                subject = "Meteor - rating";
                int rating = activity.ratingValue;
                // The analytics event and the user-has-rated preference are recorded as soon as
                // the send starts, before any email app is resolved.
                Analytics.INSTANCE.trackEvent("message_monster_activity", "monster_dialog_rate", "user_has_rated", Integer.valueOf(activity.ratingValue));
                AppPreferences.getInstance().setUserHasRated();
                // Example: rating 4 with the text "Slow" becomes "Rating value: 4\nSlow".
                text = "Rating value: " + rating + "\n" + text;
            } else {
                // getCheckedRadioButtonId returns -1 when nothing is selected, which falls through
                // to the general feedback subject.
                switch (activity.optionsGroup.getCheckedRadioButtonId()) {
                    case R.id.rbBug:
                        subject = "Meteor - bug";
                        break;
                    case R.id.rbIdea:
                        subject = "Meteor - idea for feature";
                        break;
                    case R.id.rbImprove:
                        subject = "Meteor - improvement";
                        break;
                    default:
                        subject = "Meteor - feedback";
                        break;
                }
            }

            if (text != null && !text.isEmpty()) {
                //launch the email ACTION_SENDTO intent if the text isn't empty
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps. The
                // recipient is supplied through EXTRA_EMAIL instead of the URI.
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{"feedback@mail.example"});
                // resolveActivity returns null when no installed app can handle the intent. In
                // that case a Toast is shown instead of starting an activity.
                if(intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_email_app_installed),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
