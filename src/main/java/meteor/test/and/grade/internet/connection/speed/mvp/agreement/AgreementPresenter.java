/*
 * Holds the agreement screen's view, model and analytics, plus one flag that LinkClickListener
 * sets when the data collection settings are opened from the agreement text.
 */
package meteor.test.and.grade.internet.connection.speed.mvp.agreement;

import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class AgreementPresenter {

    public final AgreementView view;
    public final AgreementModel model;
    public final Analytics analytics;
    /** Set when the user opened the data collection settings from the agreement text. */
    public boolean dataCollectionSettingsOpened;

    public AgreementPresenter(AgreementView view, AgreementModel model, Analytics analytics) {
        this.view = view;
        this.model = model;
        this.analytics = analytics;
    }
}
