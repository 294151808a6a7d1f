/*
 * Configures the shared monster info dialog for the history tab with its own read flag key, title
 * and message; the Got it behaviour is inherited unchanged.
 */
package meteor.test.and.grade.internet.connection.speed.main;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/** The monster's word about the history tab. */
public class HistoryInfoDialog extends MonsterInfoDialog {

    public HistoryInfoDialog(MainActivity activity) {
        super(activity, "pref_monster_dialog_history", R.string.monster_history_title, R.string.monster_history_message);
    }
}
