/*
 * Two callbacks: one for a click on the monster, one for its dismissal.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

public interface MonsterClickListener {
    void onMonsterClicked();

    void onMonsterDismissed();
}
