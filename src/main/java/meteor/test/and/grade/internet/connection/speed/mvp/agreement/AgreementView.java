/*
 * Navigation the agreement screen performs: opening a link, the data collection settings or the
 * main screen.
 */
package meteor.test.and.grade.internet.connection.speed.mvp.agreement;

public interface AgreementView {
    void openUrl(String url);

    void openDataCollectionSettings();

    void openMain();
}
