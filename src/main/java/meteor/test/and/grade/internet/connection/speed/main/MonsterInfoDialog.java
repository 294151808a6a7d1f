package meteor.test.and.grade.internet.connection.speed.main;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.listeners.DialogShower;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;

/** The monster's word about the map and stats tab; once read (Got it), the monster leaves it alone. */
public class MonsterInfoDialog implements DialogShower {

    public final MainActivity activity;

    public MonsterInfoDialog(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void show() {
        activity.dialog.setPositiveButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance().setFlag("pref_monster_dialog_dashboard");
                activity.monsterController.hideMonster();
                activity.dialog.dismiss();
            }
        });
        activity.dialog.show(activity.getString(R.string.monster_info_title), activity.getString(R.string.monster_info_message), null);
    }
}
