/*
 * Lets a running test lock or unlock the host screen's tabs, swiping and navigation icon, each
 * switched on its own.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

/** What a running test changes on the host screen: tabs, swiping and the drawer icon. */
public interface TestStateListener {
    void setTabsEnabled(boolean enabled);

    void setPagingEnabled(boolean enabled);

    void setNavigationIconEnabled(boolean enable);
}
