/*
 * Lets the user join or leave data collection. Turning the switch on stores the preference and
 * shows an agreement dialog that cannot be cancelled. Only its Agree button sends ON consent to
 * the data collection service and calls DataCollector.giveConsent. Turning it off stores the
 * preference, sends OFF consent and withdraws consent straight away. Consent reaches the service
 * through sendConsent, which binds a SyncServiceConnection, sets the value once connected and
 * unbinds; onDestroy unbinds the connection still held in the field.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.CommonUtils;

import sdk.measurement.core.service.DataCollectionService;
import sdk.core.DataCollector;
import sdk.measurement.core.config.remote.RemoteConfig;

import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;
import meteor.test.and.grade.internet.connection.speed.ui.InternalLinkHandler;
import meteor.test.and.grade.internet.connection.speed.service.ServiceCallback;
import meteor.test.and.grade.internet.connection.speed.service.SyncServiceConnection;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;

public class SettingsDataCollectionActivity extends BaseActivity {

    /**
     * The shared AppPreferences instance, assigned in onCreate and used by the switch listener.
     */
    public AppPreferences settings;
    /**
     * The most recent connection made by sendConsent. onDestroy unbinds it if it is set.
     */
    public SyncServiceConnection serviceConnection;
    public Toolbar toolbar;
    public Switch dataSwitch;
    public TextView contributionTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_data_collection);

        toolbar = findViewById(R.id.toolbarDataCollectionSettingsActivity);
        toolbar.setTitle(getString(R.string.data_collection_programme));
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException ex) {
            CommonUtils.logExceptionWithTag("SettingsDataCollectionA",ex);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        settings = AppPreferences.getInstance();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView descriptionText = findViewById(R.id.tvDataContributionText);
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());

        dataSwitch = findViewById(R.id.swDataCollection);
        // The stored state is applied before the listener is attached, so opening the screen
        // neither shows the dialog nor sends consent.
        dataSwitch.setChecked(settings.isDataCollectionEnabled());
        dataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The preference is saved at once on both paths. When switching on, the service
                // consent is only sent later, when Agree is pressed.
                settings.setDataCollectionEnabled(isChecked);
                if (isChecked) {
                    showAgreementDialog();
                } else {
                    updateConsent(SettingsDataCollectionActivity.this,
                            AppPreferences.ConsentState.OFF.consent);
                    DataCollector.withdrawConsent(SettingsDataCollectionActivity.this);
                }
                // Logs "enable" or "disable", with the remote config version as the event value.
                Analytics.INSTANCE.trackEvent("settings_data_collection_activity", "data_Collection",
                        (isChecked ? "enable" : "disable"),
                        Integer.valueOf(RemoteConfig.getInstance().getVersion()));
            }

        });

        contributionTitle = findViewById(R.id.tvDataContributionTitle);
        contributionTitle.setClickable(true);
        contributionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataSwitch.toggle();
            }
        });
    }

    /**
     * Static forwarder that calls sendConsent on the given activity.
     */
    public static void updateConsent(SettingsDataCollectionActivity activity, int consent) {
        activity.sendConsent(consent);
    }

    public final void showAgreementDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the dialog supplies the container through setView.
        View view = inflater.inflate(R.layout.activity_agreement, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);

        // The dimension is cast to int, which truncates it. It is then added to the inflated
        // view's existing bottom padding, leaving the other sides unchanged.
        int margin = (int) getResources().getDimension(R.dimen.margin_bottom);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom()+margin);

        TextView description = view.findViewById(R.id.descriptionAgreement);
        description.setMovementMethod(LinkMovementMethod.getInstance());
        // Passed to fromHtml so that internal links in the agreement text are routed through this
        // handler.
        InternalLinkHandler linkHandler = new InternalLinkHandler(SettingsDataCollectionActivity.this);

        //remove the internal link to the settings screen from the agreement text
        String legalText = AppUtils.unescapeHtml(
                getString(R.string.descriptionAgreement)
                        .replace("<a href=internal:com.staircase3.opensignal.activities.SettingsActivity>","")
                        .replace("</a>.<br/>", ".<br/>"));

        // The cleaned text is rendered as HTML. The LinkMovementMethod set on the view makes the
        // remaining links tappable.
        description.setText(AppUtils.fromHtml(legalText, linkHandler));

        // Back presses and taps outside the dialog do not close it; only Agree dismisses it.
        dialog.setCancelable(false);
        View agree = view.findViewById(R.id.buttonAgree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agree dismisses the dialog first, then sends ON consent to the service, then
                // tells DataCollector that consent was given.
                dialog.dismiss();
                updateConsent(SettingsDataCollectionActivity.this,
                        AppPreferences.ConsentState.ON.consent);
                DataCollector.giveConsent(SettingsDataCollectionActivity.this);

            }
        });
        dialog.show();

    }

    /**
     * Each call binds a new connection and replaces the field. Once connected, it sets the consent
     * and unbinds that connection. On RemoteException the failure is only logged, and the consent
     * is not applied.
     */
    public final void sendConsent(final int consent) {

        // A one-element array lets the anonymous callback reach the connection being built in this
        // same expression. A plain local could not be referenced inside its own initializer.
        final SyncServiceConnection[] connection = new SyncServiceConnection[1];
        serviceConnection = connection[0] = new SyncServiceConnection(
                new ServiceCallback<DataCollectionService>(){

                    @Override
                    public void onConnected(DataCollectionService service) {
                        CommonUtils.logDebug("SettingsDataCollectionA", "SynchronousServiceConnection - onConnected() called");
                        try {
                            // Runs only after bind succeeds and the service connects. The unbind
                            // on the next line releases this particular connection.
                            service.setConsent(consent);
                            connection[0].unbind(SettingsDataCollectionActivity.this);
                        } catch (RemoteException re) {
                            CommonUtils.logExceptionWithTag("SettingsDataCollectionA", re);
                        }
                    }

                    // Only logs; a disconnect does not retry or change any state.
                    public void onDisconnected() {
                        CommonUtils.logDebug("SettingsDataCollectionA", "SynchronousServiceConnection - onDisconnected() called");
                    }
                });
        // Binding starts the connection asynchronously. onConnected runs later, once the service
        // is reached.
        serviceConnection.bind(SettingsDataCollectionActivity.this);
    }

    @Override
    public void onDestroy() {
        // The field is null if sendConsent never ran, so there is nothing to unbind then.
        if (serviceConnection != null) {
            serviceConnection.unbind(this);
        }
        super.onDestroy();
    }
}
