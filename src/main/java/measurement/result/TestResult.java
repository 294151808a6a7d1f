/*
 * A mutable holder a speed test fills as it runs; copy returns a field-by-field clone that keeps
 * its values when the original changes later.
 */
package measurement.result;

/**
 * What a speed test has measured so far. Latency is in ms, speeds in kbit/s. value is the reading
 * of the running step: the latency while pinging, then the download and the upload speed.
 */
public class TestResult implements Cloneable {
    public long time;
    public long latency;
    public long downloadSpeed;
    public long uploadSpeed;
    public long value;

    /**
     * -1 until a connection type is set.
     */
    public int connectionType = -1;
    public String networkName;
    public String networkNameSim;
    public String publicIp;
    public String internalIp;
    public String ssid;

    public TestResult copy() {
        try {
            return (TestResult) clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Only the numeric results and connection type are printed, not the names or addresses.
        return "TestResult{latency=" + latency + ", download=" + downloadSpeed + ", upload=" + uploadSpeed
                + ", value=" + value + ", connectionType=" + connectionType + "}";
    }
}
