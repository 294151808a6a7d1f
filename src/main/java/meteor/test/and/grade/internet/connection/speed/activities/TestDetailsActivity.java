/*
 * Loads one SpeedTest by the id under SPEEDTEST_ID and fills the detail views from it, closing at
 * once when no such test is stored. The database query runs on the main thread, which
 * SpeedTestDatabase allows. The up arrow also just finishes.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.speedtest.model.SpeedTest;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;
import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;

/**
 * Shows one stored test, the one whose id comes under SPEEDTEST_ID.
 */
public class TestDetailsActivity extends BaseActivity {
    public SpeedTest speedTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so views made from here on use it.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which is looked up like any other id.
        speedTest = SpeedTestDatabase.getInstance(this).speedTestDao()
                .speedTestById(getIntent().getLongExtra("SPEEDTEST_ID", -1));
        // Returns before setContentView, so a missing test shows no screen.
        if (speedTest == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_test_details);
        Toolbar toolbar = findViewById(R.id.toolbarTestDetails);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Date and time follow the device's locale and 12 or 24 hour setting.
        setText(R.id.tvDetailsTime, DateFormat.getDateFormat(this).format(speedTest.time) + " "
                + DateFormat.getTimeFormat(this).format(speedTest.time));
        setText(R.id.tvDetailsPing, getString(R.string.value_ms, speedTest.latency));
        // Divided by 1000.0 for display, e.g. 25300 gives 25.3 in the value_mbps text.
        setText(R.id.tvDetailsDownload, getString(R.string.value_mbps, speedTest.downloadSpeed / 1000.0));
        setText(R.id.tvDetailsUpload, getString(R.string.value_mbps, speedTest.uploadSpeed / 1000.0));
        // connectionType 1 shows the Wi-Fi label, any other value the cellular one; SSID and
        // network name follow only when present.
        setText(R.id.tvDetailsNetwork, getString(speedTest.connectionType == 1 ? R.string.wifi : R.string.cell)
                + (speedTest.ssid != null ? " " + speedTest.ssid : "")
                + (speedTest.networkName != null ? " " + speedTest.networkName : ""));
        setText(R.id.tvDetailsIp, speedTest.publicIp + " / " + speedTest.internalIp);
        setText(R.id.tvDetailsLocation, speedTest.latitude + ", " + speedTest.longitude);
    }

    /**
     * Assumes the id exists in the inflated layout and names a TextView.
     */
    public void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // true marks the up navigation as handled.
        return true;
    }
}
