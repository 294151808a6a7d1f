/*
 * One callback that turns the rate button on, passing the top score.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

public interface RateButtonListener {
    void enableRateButton(int topScore);
}
