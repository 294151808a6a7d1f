/*
 * Gives access to the host's MonsterController through a single getter.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

import meteor.test.and.grade.internet.connection.speed.monster.MonsterController;

public interface MonsterDialogHost {
    MonsterController getMonsterController();
}
