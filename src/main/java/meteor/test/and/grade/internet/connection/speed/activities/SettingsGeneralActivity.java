/*
 * Builds the general settings screen: three switches (swipe between tabs, swipe to open the menu,
 * color blind mode) write boolean preferences the moment they change, and a radio group stores the
 * chosen color blind mode through applyColorMode. Two permission rows show whether fine location
 * and phone state reading are granted. Each row's button logs an analytics event and opens the
 * system app details screen, and onActivityResult refreshes the rows when the user comes back.
 * onCreate must run before the other methods, because it binds the view fields and hostActivity
 * that they read.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.util.CommonUtils;

import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences.ColorBlindMode;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.ThemeColors;
import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;

public class SettingsGeneralActivity extends BaseActivity {
  public Toolbar toolbar;
  /**
   * Set to this in onCreate; openAppSettings reads the package name through it, so it must not be
   * called before onCreate.
   */
  public Activity hostActivity;
  public LinearLayout colorBlindLayout;
  public Switch swipeTabsSwitch;
  public TextView swipeTabsTitle;
  public Switch swipeMenuSwitch;
  public TextView swipeMenuTitle;
  public Switch colorBlindSwitch;
  public RadioGroup colorModesGroup;
  public TextView locationStatusText;
  public TextView phoneStateStatusText;
  public Button locationPermissionButton;
  public Button phoneStatePermissionButton;

  @Override public void onCreate(Bundle savedInstanceState) {
    // The theme is applied before super.onCreate and setContentView so the inflated layout
    // resolves its theme attributes against it.
    AppUtils.applyTheme(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings_general);
    hostActivity = this;

    toolbar = findViewById(R.id.toolbarSettingsActivity);
    toolbar.setTitle(getString(R.string.general_settings));
    setSupportActionBar(toolbar);
    try {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    } catch (NullPointerException e) {
      CommonUtils.logExceptionWithTag("SettingsGeneralActivity", e);
    }
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    // Tapping the toolbar's up arrow just finishes this activity, returning to whatever screen
    // launched it.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    swipeTabsSwitch = findViewById(R.id.swSwipeBetweenTabs);
    // The initial state comes from isSwipeEnabled, but the listener writes the key pref_swipe_tabs
    // directly, so both must refer to the same stored value for the switch to show its own last
    // change when the screen reopens.
    swipeTabsSwitch.setChecked(AppPreferences.getInstance().isSwipeEnabled());
    swipeTabsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.getInstance().getPreferences().edit()
                .putBoolean("pref_swipe_tabs", isChecked).apply();
      }
    });
    swipeTabsTitle = findViewById(R.id.tvSwipeBetweenTabsTitle);
    // Making the label clickable lets a tap on the title flip the switch; toggle fires the checked
    // listener above, so the preference is saved exactly as for a tap on the switch itself.
    swipeTabsTitle.setClickable(true);
    swipeTabsTitle.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        swipeTabsSwitch.toggle();
      }
    });

    swipeMenuSwitch = findViewById(R.id.swSwipeToOpenMenu);
    swipeMenuSwitch.setChecked(AppPreferences.getInstance().isDrawerEnabled());
    swipeMenuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.getInstance().getPreferences().edit()
                .putBoolean("pref_swipe_menu", isChecked).apply();
      }
    });
    swipeMenuTitle = findViewById(R.id.tvSwipeToOpenMenuTitle);
    swipeMenuTitle.setClickable(true);
    swipeMenuTitle.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        swipeMenuSwitch.toggle();
      }
    });

    //Set colour blind mode switch and its dependencies
    colorBlindLayout = findViewById(R.id.layoutColorBlindRadioGroup);
    // The radio group is shown only while the stored flag is true; a flag that was never written
    // reads as false, so the group starts hidden.
    if (AppPreferences.getInstance().getPreferences()
            .getBoolean("pref_is_color_blind_mode_on", false)) {
      colorBlindLayout.setVisibility(View.VISIBLE);
    } else {
      colorBlindLayout.setVisibility(View.GONE);
    }

    colorBlindSwitch = findViewById(R.id.swColourBlindMode);
    colorBlindSwitch.setChecked(AppPreferences.getInstance().getPreferences()
            .getBoolean("pref_is_color_blind_mode_on", false));
    // Keeps the radio group's visibility in step with the switch and persists the flag; apply
    // writes in the background, so the call does not block the UI thread.
    colorBlindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          colorBlindLayout.setVisibility(View.VISIBLE);
        } else {
          colorBlindLayout.setVisibility(View.GONE);
        }
        AppPreferences.getInstance().getPreferences().edit()
                .putBoolean("pref_is_color_blind_mode_on", isChecked).apply();
      }
    });

    //Set selected colour mode in the radio group
    colorModesGroup = findViewById(R.id.radioGroupColorModes);
    // Preselects the radio button for the stored mode; a value outside these four cases leaves the
    // group with nothing checked. This runs before the listener is attached, so restoring the
    // selection does not call applyColorMode.
    switch (AppPreferences.getInstance().getColorBlindMode()) {
      case COLOR_BLIND_RED:
        colorModesGroup.check(R.id.rbRedBlind);
        break;
      case COLOR_BLIND_BLUE:
        colorModesGroup.check(R.id.rbBlueBlind);
        break;
      case COLOR_BLIND_GREEN:
        colorModesGroup.check(R.id.rbGreenBlind);
        break;
      case COLOR_BLIND_MONOCHROME:
        colorModesGroup.check(R.id.rbMonoBlind);
        break;
    }
    colorModesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        applyColorMode(checkedId);
      }
    });
    locationStatusText = findViewById(R.id.tvLocationStatus);
    phoneStateStatusText = findViewById(R.id.tvPhoneStateStatus);

    locationPermissionButton = findViewById(R.id.btChangeLocationPermission);
    phoneStatePermissionButton = findViewById(R.id.btChangePhoneStatePermission);

    // The logged action names what the button offers. When location is already granted the button
    // reads as deny, so the action is deny_permission; otherwise it is allow_permission. In both
    // cases the user is sent to the system screen to make the change there.
    locationPermissionButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (ContextCompat.checkSelfPermission(SettingsGeneralActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
          Analytics.INSTANCE.logEvent("settings_general_activity",
                  "location_permission", "deny_permission", null);
        } else {
          Analytics.INSTANCE.logEvent("settings_general_activity",
                  "location_permission", "allow_permission", null);
        }
        openAppSettings();
      }
    });

    // Same pattern as the location button, for READ_PHONE_STATE.
    phoneStatePermissionButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (ContextCompat.checkSelfPermission(
                SettingsGeneralActivity.this,
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
          Analytics.INSTANCE.logEvent("settings_general_activity",
                  "read_phone_permission", "deny_permission", null);
        } else {
          Analytics.INSTANCE.logEvent("settings_general_activity",
                  "read_phone_permission", "allow_permission", null);
        }
        openAppSettings();
      }
    });

    // Runtime permissions start at API 23. On older versions the whole permission section is
    // hidden, and updatePermissionStatus is never called from here.
    if (Build.VERSION.SDK_INT >= 23) {
      updatePermissionStatus();
    } else {
      findViewById(R.id.layoutPermissions).setVisibility(View.GONE);
    }
  }

  public final void openAppSettings() {
    // The data URI is "package:" followed by this app's package name, which points the system
    // details screen at this app. Request code 100 is what onActivityResult checks to refresh the
    // permission rows on return.
    Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    appSettingsIntent.setData(Uri.parse(new StringBuilder("package:")
            .append(hostActivity.getPackageName())
            .toString()));
    startActivityForResult(appSettingsIntent, 100);
  }

  /**
   * Checks each permission separately. The status text and its theme color show the current grant,
   * and the button label offers the opposite action; for example, a granted location permission
   * gives "on" text in the granted color and a deny label. The views must already be bound by
   * onCreate.
   */
  public final void updatePermissionStatus() {
    if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
      locationStatusText.setText(R.string.location_access_is_on);
      locationStatusText.setTextColor(ThemeColors.INSTANCE.getColor(this, R.attr.settings_text_permission_granted));
      locationPermissionButton.setText(R.string.settings_deny_permission);
    } else {
      locationStatusText.setText(R.string.location_access_is_off);
      locationStatusText.setTextColor(ThemeColors.INSTANCE.getColor(this, R.attr.settings_text_permission_denied));
      locationPermissionButton.setText(R.string.settings_allow_permission);
    }
    if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED) {
      phoneStateStatusText.setText(R.string.phone_status_reading_is_on);
      phoneStateStatusText.setTextColor(ThemeColors.INSTANCE.getColor(this, R.attr.settings_text_permission_granted));
      phoneStatePermissionButton.setText(R.string.settings_deny_permission);
    } else {
      phoneStateStatusText.setText(R.string.phone_status_reading_is_off);
      phoneStateStatusText.setTextColor(ThemeColors.INSTANCE.getColor(this, R.attr.settings_text_permission_denied));
      phoneStatePermissionButton.setText(R.string.settings_allow_permission);
    }
  }

  /**
   * Maps the checked radio button id to a ColorBlindMode and stores it. An id not in these four
   * cases stores nothing and leaves the previous mode in place.
   */
  public final void applyColorMode(int checkedId) {
    switch (checkedId) {
      case R.id.rbRedBlind:
        AppPreferences.getInstance().setColorBlindMode(ColorBlindMode.COLOR_BLIND_RED);
        break;
      case R.id.rbBlueBlind:
        AppPreferences.getInstance().setColorBlindMode(ColorBlindMode.COLOR_BLIND_BLUE);
        break;
      case R.id.rbGreenBlind:
        AppPreferences.getInstance().setColorBlindMode(ColorBlindMode.COLOR_BLIND_GREEN);
        break;
      case R.id.rbMonoBlind:
        AppPreferences.getInstance().setColorBlindMode(ColorBlindMode.COLOR_BLIND_MONOCHROME);
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The user may have changed permissions while in system settings, so the rows are re-read on
    // return rather than trusting the state shown before leaving.
    if (requestCode == 100) {
      updatePermissionStatus();
    }
    if (requestCode == 200) {
      updatePermissionStatus();
    }
  }
}
