/*
 * Reroutes links for the agreement screen so that both kinds go through the presenter's view
 * instead of starting activities directly.
 */
package meteor.test.and.grade.internet.connection.speed.ui;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;

/**
 * The agreement's links: the internal one opens the data collection settings (and marks them as
 * opened, so Agree keeps the choice made there), the others the browser.
 */
public class LinkClickListener extends InternalLinkHandler {

    public final AgreementActivity agreementActivity;

    public LinkClickListener(AgreementActivity agreementActivity) {
        super(agreementActivity);
        this.agreementActivity = agreementActivity;
    }

    @Override
    public void onLinkClicked(String url) {
        if (isInternal(url)) {
            // The flag is set before the settings open, so it is already true when the user
            // returns to the agreement.
            agreementActivity.presenter.dataCollectionSettingsOpened = true;
            agreementActivity.presenter.view.openDataCollectionSettings();
        } else {
            agreementActivity.presenter.view.openUrl(url);
        }
    }
}
