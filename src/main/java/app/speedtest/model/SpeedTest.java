/*
 * A Room entity for one speed_test row, built either by Room through the no-argument constructor
 * or from a TestResult. Latency is in ms and speeds are in kbit/s, as the engine measures them.
 * name, place and appPerformance are not taken from the result.
 */
package app.speedtest.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import measurement.result.TestResult;

/**
 * One stored speed test, a row of speed_test. value is the live reading of a running test and is
 * not stored.
 */
@Entity(tableName = "speed_test")
public class SpeedTest {
    /**
     * Stays 0 until Room inserts the row and assigns a key.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String name;
    public long time;
    /**
     * Stays 0, 0 until completeTest sets a location, and ResultChecker reads 0, 0 as no place.
     */
    public double latitude;
    public double longitude;
    @ColumnInfo(name = "connection_type")
    public int connectionType;
    @ColumnInfo(name = "network_name_sim")
    public String networkNameSim;
    @ColumnInfo(name = "network_name")
    public String networkName;
    public long latency;
    @ColumnInfo(name = "download_speed")
    public long downloadSpeed;
    @ColumnInfo(name = "upload_speed")
    public long uploadSpeed;
    @ColumnInfo(name = "public_ip")
    public String publicIp;
    @ColumnInfo(name = "internal_ip")
    public String internalIp;
    public String ssid;
    @ColumnInfo(name = "app_performance")
    public String appPerformance;

    @Ignore
    public long value;

    public SpeedTest() {
    }

    @Ignore
    public SpeedTest(TestResult result) {
        time = result.time;
        latency = result.latency;
        downloadSpeed = result.downloadSpeed;
        uploadSpeed = result.uploadSpeed;
        value = result.value;
        connectionType = result.connectionType;
        networkName = result.networkName;
        networkNameSim = result.networkNameSim;
        publicIp = result.publicIp;
        internalIp = result.internalIp;
        ssid = result.ssid;
    }
}
