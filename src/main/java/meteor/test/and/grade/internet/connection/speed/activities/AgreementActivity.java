/*
 * Shows the terms agreement screen and sends the user on to the main screen once it is accepted.
 * The activity is the view for a presenter built over a model backed by app preferences. The
 * agree-button handler and the on-show logging reach straight into the presenter's analytics,
 * model and view fields. Agreeing records acceptance, logs how data collection was decided,
 * enables collection only if the settings screen was never opened, then opens main.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.DependencyContainer;
import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;
import meteor.test.and.grade.internet.connection.speed.mvp.agreement.AgreementPresenter;
import meteor.test.and.grade.internet.connection.speed.mvp.agreement.AgreementModel;
import meteor.test.and.grade.internet.connection.speed.mvp.agreement.AgreementView;
import meteor.test.and.grade.internet.connection.speed.ui.LinkClickListener;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;

import meteor.test.and.grade.internet.connection.speed.R;

public class AgreementActivity extends BaseActivity implements AgreementView {

    public AgreementPresenter presenter;

    @Override
    public void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    public void openDataCollectionSettings() {
        Intent intent = new Intent(this, SettingsDataCollectionActivity.class);
        intent.putExtra("EXTRAS_ORIGIN", "AGREEMENT");
        AppUtils.startActivity(this, intent, true);
    }

    @Override
    public void openMain() {
        AppUtils.startActivity(this, new Intent(this, MainActivity.class), true);
        // Finishing removes this screen from the back stack, so Back from the main screen does not
        // return to the agreement.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it takes effect when the window and views
        // are created.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Once accepted, the app's start goes on to the main screen.
        if (AppPreferences.getInstance().isAgreementAccepted()) {
            openMain();
            // Returning here skips layout inflation and presenter setup, so presenter stays null
            // on this path.
            return;
        }
        setContentView(R.layout.activity_agreement);

        AgreementModel model = new AgreementModel(AppPreferences.getInstance(), DependencyContainer.Scope.APP_SCOPE);
        presenter = new AgreementPresenter(this, model, Analytics.INSTANCE);

        final Button button = findViewById(R.id.buttonAgree);
        button.setOnClickListener(view -> {
            // Clearing the listener on the first click stops repeated taps from logging and
            // accepting twice.
            button.setOnClickListener(null);
            AgreementPresenter clickedPresenter = presenter;
            clickedPresenter.analytics.logEvent("agreement_activity", "agreed", null, null);
            clickedPresenter.model.acceptAgreement();
            // Exactly one outcome event is logged: settings never opened, settings opened with
            // collection disabled, or settings opened with collection left enabled.
            if (!clickedPresenter.dataCollectionSettingsOpened) {
                clickedPresenter.analytics.logEvent("agreement_activity", "data_collection_enabled_with_agreement", null, null);
            } else if (!clickedPresenter.model.preferences.isDataCollectionEnabled()) {
                clickedPresenter.analytics.logEvent("agreement_activity", "data_collection_disabled_from_settings", null, null);
            } else {
                clickedPresenter.analytics.logEvent("agreement_activity", "data_collection_kept_enabled_from_settings", null, null);
            }
            // Data collection is enabled by agreeing unless the user chose in the settings screen
            if (!clickedPresenter.dataCollectionSettingsOpened) {
                clickedPresenter.model.enableDataCollection();
            }
            clickedPresenter.view.openMain();
        });

        AgreementPresenter shownPresenter = presenter;
        shownPresenter.analytics.logEvent("agreement_activity", "agreement_shown", null, null);
        shownPresenter.model.onAgreementShown();
        // The shown event and both model hooks run once each time the screen is created while the
        // agreement is not yet accepted.
        shownPresenter.model.afterAgreementShown();

        TextView descriptionTextView = findViewById(R.id.descriptionAgreement);
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Links in the HTML description are routed through this listener, and LinkMovementMethod
        // makes them respond to taps.
        LinkClickListener linkClickListener = new LinkClickListener(this);
        CharSequence description = AppUtils.toHtml(getResources().getString(R.string.descriptionAgreement));
        descriptionTextView.setText(AppUtils.applyLinks(description, linkClickListener));
    }
}
