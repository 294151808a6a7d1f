/*
 * Shows a one-button monster dialog whose Got it stores a per-tab boolean flag, hides the mascot
 * and closes the dialog. Subclasses choose only the flag key and the two string resources. show
 * wires the button on the activity's shared dialog and then shows it.
 */
package meteor.test.and.grade.internet.connection.speed.main;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.listeners.DialogShower;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;

/**
 * The monster's word about a tab, by default the map and stats tab; once read (Got it), the
 * monster leaves it alone.
 */
public class MonsterInfoDialog implements DialogShower {

    public final MainActivity activity;
    public final String readFlag;
    /**
     * These are string resource ids, resolved with getString only when show runs.
     */
    public final int title;
    public final int message;

    public MonsterInfoDialog(MainActivity activity) {
        this(activity, "pref_monster_dialog_dashboard", R.string.monster_info_title, R.string.monster_info_message);
    }

    protected MonsterInfoDialog(MainActivity activity, String readFlag, int title, int message) {
        this.activity = activity;
        this.readFlag = readFlag;
        this.title = title;
        this.message = message;
    }

    @Override
    public void show() {
        // The button must be set on every showing because MonsterDialog's dismiss listener hides
        // both buttons whenever the dialog closes.
        activity.dialog.setPositiveButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance().setFlag(readFlag);
                activity.monsterController.hideMonster();
                activity.dialog.dismiss();
            }
        });
        // A null content view leaves the dialog's content area empty.
        activity.dialog.show(activity.getString(title), activity.getString(message), null);
    }
}
