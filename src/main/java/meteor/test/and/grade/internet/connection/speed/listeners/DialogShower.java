/*
 * One callback with no arguments that shows a dialog.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

public interface DialogShower {
    void show();
}
