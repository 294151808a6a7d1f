/*
 * Carries out the agreement screen's effects on stored state and on the measurement SDK.
 * acceptAgreement and enableDataCollection write flags through AppPreferences.
 * enableDataCollection also binds the data collection service to pass it ON consent, then unbinds,
 * and separately tells DataCollector. onAgreementShown records the first start time only once.
 */
package meteor.test.and.grade.internet.connection.speed.mvp.agreement;

import android.content.Context;
import android.os.RemoteException;

import app.util.CommonUtils;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.DependencyContainer;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.service.ServiceCallback;
import meteor.test.and.grade.internet.connection.speed.service.SyncServiceConnection;
import sdk.core.DataCollector;
import sdk.measurement.core.service.DataCollectionService;

public class AgreementModel {

    public final AppPreferences preferences;
    public final DependencyContainer.Scope scope;
    /**
     * Kept in a field so the connected callback can reach it to unbind; calling
     * enableDataCollection again replaces it.
     */
    public SyncServiceConnection serviceConnection;

    public AgreementModel(AppPreferences preferences, DependencyContainer.Scope scope) {
        this.preferences = preferences;
        this.scope = scope;
    }

    public void acceptAgreement() {
        preferences.setAgreementAccepted();
    }

    /**
     * Gives the consent as the agreement dialog of the data collection settings does: ON to the
     * collection service, then to the SDK. The service is bound in the app's context, since the
     * agreement finishes at once.
     */
    public void enableDataCollection() {
        // The preference is written before binding, so it is already set when the service reports
        // back.
        preferences.setDataCollectionEnabled(true);
        final Context context = Application.getAppContext();
        serviceConnection = new SyncServiceConnection(new ServiceCallback<DataCollectionService>() {
            @Override
            public void onConnected(DataCollectionService service) {
                try {
                    // ConsentState.ON carries 1, which is the value the service receives.
                    service.setConsent(AppPreferences.ConsentState.ON.consent);
                    // The binding exists only to deliver this one call, so it is released right
                    // after.
                    serviceConnection.unbind(context);
                } catch (RemoteException re) {
                    CommonUtils.logExceptionWithTag("AgreementModel", re);
                }
            }

            @Override
            public void onDisconnected() {
            }
        });
        serviceConnection.bind(context);
        // Runs as soon as bind returns, without waiting for the service to connect.
        DataCollector.giveConsent(context);
    }

    /** The first showing of the agreement is the app's first start. */
    public void onAgreementShown() {
        // getLong returns 0 for a missing key, so only the first call stores a time and later
        // calls leave it unchanged.
        if (preferences.getPreferences().getLong("pref_first_start_time", 0) == 0) {
            preferences.getPreferences().edit()
                    .putLong("pref_first_start_time", System.currentTimeMillis()).apply();
        }
    }

    /** Nothing waits for the agreement to have been shown in this app. */
    public void afterAgreementShown() {
    }
}
