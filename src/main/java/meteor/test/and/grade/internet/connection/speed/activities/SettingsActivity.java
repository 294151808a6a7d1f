/*
 * Top-level settings screen. Three cards open the general, data collection and experience
 * sub-screens with a slide animation, and two labels show the version text and the device ID. The
 * monster switch and its label go through setMonsterEnabled, which logs an analytics event and
 * calls a MonsterController created on first use. The holiday-mode switch and its label are hidden
 * but still wired. Their changes reach setHolidayMode, which logs, stores pref_holidays_mode and
 * rebuilds the options menu.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.util.CommonUtils;

import sdk.measurement.core.DeviceIdHelper;

import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterController;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;

public class SettingsActivity extends BaseActivity {

    /**
     * Holds the monster visibility state. Its label toggles it as well.
     */
    public Switch monsterSwitch;
    public Switch holidaySwitch;
    /**
     * Null until the first setMonsterEnabled call creates it. The same instance is reused after
     * that.
     */
    public MonsterController monsterManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbarSettingsActivity);
        toolbar.setTitle(R.string.your_settings);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException ex) {
            CommonUtils.logExceptionWithTag("SettingsActivity",ex);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's navigation icon finishes this screen and returns to the previous one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SettingsActivity.this.finish();
            }
        });


        CardView generalSettings = findViewById(R.id.cardSettingsGeneral);
        generalSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SettingsActivity.this, SettingsGeneralActivity.class);
                // The new screen slides in from the right while this one slides out to the left.
                // The animation travels in the bundle passed to startActivity.
                ActivityOptions options = ActivityOptions.makeCustomAnimation(
                        SettingsActivity.this,
                        R.anim.anim_slide_from_right,
                        R.anim.anim_slide_to_left);
                SettingsActivity.this.startActivity(intent, options.toBundle());
            }
        });

        CardView dataCollectionSettings = findViewById(R.id.cardSettingsDataCollection);
        dataCollectionSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SettingsActivity.this, SettingsDataCollectionActivity.class);
                // Tags the launch with "SETTINGS" as its origin in the EXTRAS_ORIGIN extra.
                intent.putExtra("EXTRAS_ORIGIN", "SETTINGS");
                ActivityOptions options = ActivityOptions.makeCustomAnimation(
                        SettingsActivity.this,
                        R.anim.anim_slide_from_right,
                        R.anim.anim_slide_to_left);
                SettingsActivity.this.startActivity(intent, options.toBundle());

            }
        });

        CardView meteoricExperience = findViewById(R.id.cardSettingsMeteoricExperience);
        meteoricExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SettingsActivity.this, SettingsMeteoricExperienceActivity.class);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(
                        SettingsActivity.this,
                        R.anim.anim_slide_from_right,
                        R.anim.anim_slide_to_left);
                SettingsActivity.this.startActivity(intent, options.toBundle());

            }
        });

        //Show Meteor Version
        CharSequence version = AppUtils.getVersionText(this);
        ((TextView) findViewById(R.id.tvMeteorVersion))
                .setText(version);

        // The ID is fetched with the application context and shown unchanged.
        String deviceId = DeviceIdHelper.getDeviceId(getApplicationContext());
        ((TextView) findViewById(R.id.tvDeviceIdTime)).setText(deviceId);

        monsterSwitch = findViewById(R.id.switchMonster);
        AppPreferences prefs = AppPreferences.getInstance();
        boolean hasMonsterEnabled = prefs.isMonsterEnabled();
        // The initial state is set before the listener is attached, so opening the screen does not
        // call setMonsterEnabled or log an analytics event.
        monsterSwitch.setChecked(hasMonsterEnabled);
        monsterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                setMonsterEnabled(SettingsActivity.this, isChecked);
            }
        });
        TextView tvMonster = findViewById(R.id.tvMonsterVisibility);
        tvMonster.setClickable(true);
        tvMonster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the label flips the switch, then applies the new checked state through
                // setMonsterEnabled.
                monsterSwitch.toggle();
                setMonsterEnabled(SettingsActivity.this, monsterSwitch.isChecked());
            }
        });

        holidaySwitch = findViewById(R.id.switchHolidaysMode);
        // Both the holiday switch and its label are set to GONE, so neither can be seen or tapped.
        // Their listeners are attached anyway.
        holidaySwitch.setVisibility(View.GONE);

        // The stored value defaults to true when pref_holidays_mode has never been written.
        boolean hasHolidaysEnabled = prefs.getPreferences().getBoolean("pref_holidays_mode", true);
        holidaySwitch.setChecked(hasHolidaysEnabled);
        holidaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                applyHolidayMode(SettingsActivity.this, isChecked);
            }
        });
        TextView holidaysModeLabel = findViewById(R.id.tvHolidayMode);
        holidaysModeLabel.setVisibility(View.GONE);
        holidaysModeLabel.setClickable(true);
        holidaysModeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holidaySwitch.toggle();
                // The label path calls setHolidayMode directly, while the switch path goes through
                // applyHolidayMode. Both end in the same method.
                setHolidayMode(holidaySwitch.isChecked());
            }
        });
    }

    /**
     * Static and takes the activity explicitly. Turning the monster on logs an event with no
     * label. Turning it off logs the label "using_the_switch", then calls the matching
     * MonsterController method.
     */
    public static void setMonsterEnabled(SettingsActivity activity, boolean isEnabled){

        if(activity.monsterManager == null){
            activity.monsterManager = new MonsterController();
        }
        if(isEnabled) {
            Analytics.INSTANCE.trackEvent(
                    "monster_visibility",
                    "turned_monster_on",
                    null,
                    null);
            activity.monsterManager.enableMonster();
        } else {
            Analytics.INSTANCE.trackEvent(
                    "monster_visibility",
                    "turned_monster_off",
                    "using_the_switch",
                    null);
            activity.monsterManager.disableMonster();
        }

    }

    /**
     * Static forwarder used by the switch listener to reach the instance method.
     */
    public static void applyHolidayMode(SettingsActivity activity, boolean isEnabled){

        activity.setHolidayMode(isEnabled);
    }

    public final void setHolidayMode(boolean isEnabled) {

        // Logs holidays_on or holidays_off according to the new state.
        if(isEnabled){
            Analytics.INSTANCE.trackEvent("holiday_mode", "holidays_on", null, null);
        } else {
            Analytics.INSTANCE.trackEvent("holiday_mode", "holidays_off", null, null);
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        AppPreferences.getInstance().getPreferences().edit()
                .putBoolean("pref_holidays_mode", isEnabled)
                .apply();
        // Marks the options menu as stale so it is rebuilt and can reflect the new holiday mode.
        supportInvalidateOptionsMenu();
    }
}
