/*
 * Configures the shared monster info dialog for pro users with its own read flag key, title and
 * message; the Got it behaviour is inherited unchanged.
 */
package meteor.test.and.grade.internet.connection.speed.main;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/** The monster's word about pro users. */
public class MonsterAppsDialog extends MonsterInfoDialog {

    public MonsterAppsDialog(MainActivity activity) {
        super(activity, "pref_monster_dialog_pro", R.string.monster_apps_title, R.string.monster_apps_message);
    }
}
