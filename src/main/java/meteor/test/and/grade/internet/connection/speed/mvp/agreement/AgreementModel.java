package meteor.test.and.grade.internet.connection.speed.mvp.agreement;

import meteor.test.and.grade.internet.connection.speed.DependencyContainer;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;

public class AgreementModel {

    public final AppPreferences preferences;
    public final DependencyContainer.Scope scope;

    public AgreementModel(AppPreferences preferences, DependencyContainer.Scope scope) {
        this.preferences = preferences;
        this.scope = scope;
    }

    public void acceptAgreement() {
        preferences.setAgreementAccepted();
    }

    public void enableDataCollection() {
        preferences.setDataCollectionEnabled(true);
    }

    /** The first showing of the agreement is the app's first start. */
    public void onAgreementShown() {
        if (preferences.getPreferences().getLong("pref_first_start_time", 0) == 0) {
            preferences.getPreferences().edit()
                    .putLong("pref_first_start_time", System.currentTimeMillis()).apply();
        }
    }

    /** Nothing waits for the agreement to have been shown in this app. */
    public void afterAgreementShown() {
    }
}
