/*
 * A static info screen: onCreate inflates its layout, sets the toolbar up as the action bar with
 * an up arrow, and closes the activity when that arrow is tapped.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;

/**
 * Tells what the app offers; opened from the settings hub.
 */
public class SettingsMeteoricExperienceActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_meteoric_experience);
        Toolbar toolbar = findViewById(R.id.toolbarMeteoricExperience);
        toolbar.setTitle(R.string.meteoric_experience);
        // getSupportActionBar returns this toolbar only after it is set here, so the order
        // matters.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish returns to whichever screen opened this one.
                finish();
            }
        });
    }
}
