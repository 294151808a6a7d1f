/*
 * Robolectric tests of the location repository over a file-backed key-value store and the bundled
 * task_config. They check permission gating, the valid-location job, the expired and improved
 * triggers, and how the last fix reaches the config URL. The repository runs its work on one
 * single-thread executor. drain waits for that executor and then idles the main looper, so each
 * assert sees finished work. The first test uses Bootstrap's graph instead of a repository built
 * by hand.
 */
package app.location.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import app.device.Bootstrap;
import app.device.DeviceSdk;
import app.job.ValidLocationJob;
import app.job.base.BaseJob;
import app.location.FusedLocationDataSource;
import app.metrics.maps.AndroidLocationMapper;
import app.metrics.maps.ConfigJsonConverter;
import app.metrics.maps.LocationJsonConverter;
import app.model.ConfigResult;
import app.model.DeviceLocation;
import app.permission.PermissionChecker;
import app.storage.file.FileKeyValueRepository;
import app.task.store.DeviceBootTimeTracker;
import app.trigger.TriggerSlot;
import com.google.android.gms.location.LocationServices;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import location.validation.LocationValidator;
import meteor.test.and.grade.internet.connection.speed.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sdk.core.model.ApiSecret;

@RunWith(RobolectricTestRunner.class)
public class LocationRepositoryTest {
    private static final long FRESHNESS_MS = 600000L; // location.freshness_time_in_ms of res/raw/task_config.json

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The repository and drain share this executor. An empty task submitted to it therefore runs
     * only after everything queued before it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    private FileKeyValueRepository keyValues;
    private DeviceBootTimeTracker clock;
    private SdkConfigRepository configRepository;
    private LocationValidator validator;
    private PermissionChecker permissionChecker;

    @Before
    public void setUp() {
        // Runnable::run makes the store run its handed-off work on the calling thread, so writes
        // are done when the call returns.
        keyValues = new FileKeyValueRepository(context.getFilesDir(), "kv.json", new HashMap<>(), Runnable::run);
        clock = new DeviceBootTimeTracker(keyValues);
        configRepository = new SdkConfigRepository(keyValues, new ConfigJsonConverter(), Runnable::run);
        // Reads the whole raw resource as one string, because \A matches only at the start of the
        // input.
        String json = new Scanner(context.getResources().openRawResource(R.raw.task_config)).useDelimiter("\\A").next();
        configRepository.saveConfig("back", (ConfigResult.Success) new ConfigJsonConverter().map(json));
        // The validator and the repository read the same stored config, so freshness is the 600000
        // ms that FRESHNESS_MS mirrors.
        validator = new LocationValidator(clock, configRepository);
        permissionChecker = new PermissionChecker(context);
    }

    private LocationRepository repository() throws Exception {
        // One SettingsHolder is shared by the fused data source and the repository.
        SettingsHolder settings = new SettingsHolder();
        LocationRepository repository = new LocationRepository(executor,
                new FusedLocationDataSource(LocationServices.getFusedLocationProviderClient(context),
                        LocationServices.getSettingsClient(context), permissionChecker, configRepository, settings,
                        new AndroidLocationMapper(new DeviceSdk(), clock)),
                settings, permissionChecker, keyValues, new LocationJsonConverter(), validator);
        // Lets any work queued during construction finish before the test uses the repository.
        drain();
        return repository;
    }

    private void drain() throws Exception {
        // Blocks for up to 5 s on the empty task. A timeout throws and fails the test.
        executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private DeviceLocation deviceFix(double latitude, double longitude, long receiveTime) {
        // The receive time is the fifth argument, which the trigger test moves back to make a fix
        // stale.
        return new DeviceLocation(latitude, longitude, "gps", 0L, receiveTime, 0.0, 0f, 0f, 5f, 0, false);
    }

    @Test
    public void lastLocationIsStoredAndSentWithTheConfigRequest() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Bootstrap.INSTANCE.initialise(context);
        LocationRepository repository = Bootstrap.INSTANCE.getLocationRepository();
        repository.requestNewLocation();
        // Waits up to 100 × 50 ms for a GPS request to exist before simulating a fix, since only a
        // registered request receives one.
        for (int wait = 0; shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty() && wait < 100; wait++) {
            Thread.sleep(50);
        }
        shadowOf(locationManager).simulateLocation(fix(52.1234567, -13.9876543));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(52.1234567, repository.getLastLocation().getLatitude(), 0.0);

        Bootstrap.INSTANCE.consentRepository().setUserConsent(true);
        // The stored secret supplies the endpoints the config URL is built from.
        Bootstrap.INSTANCE.settingsHolder().setStore(
                new ApiSecret("00", "client", "secret", "", "", "https://127.0.0.1:1", "https://127.0.0.1:1/"));
        java.util.Locale given = java.util.Locale.getDefault();
        // a locale whose decimal separator is a comma
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        String url = Bootstrap.INSTANCE.configUrlBuilder().buildConfigUrl("back");
        java.util.Locale.setDefault(given);
        assertTrue(url, url.startsWith("https://127.0.0.1:1/config/back?"));
        // The coordinates use a dot separator and are cut to four decimals. 52.1234567 becomes
        // 52.1234 and -13.9876543 becomes -13.9876, so the values are truncated toward zero, not
        // rounded.
        assertTrue(url, url.endsWith("&lat=52.1234&lng=-13.9876"));
    }

    @Test
    public void withoutPermissionNothingIsRequested() throws Exception {
        // The fix is simulated before any request exists. Without permission no request is made,
        // so no fix reaches the repository.
        shadowOf(locationManager).simulateLocation(fix(52.0, 13.0));
        LocationRepository repository = repository();
        repository.requestNewLocation();
        drain();

        assertNull(repository.getLastLocation());
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void validLocationJobWaitsForANewFixOrReportsItsError() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationRepository repository = repository();
        assertNull(repository.getLastLocation());

        ValidLocationJob job = new ValidLocationJob(clock, repository, validator);
        // execute blocks until a fix arrives, so it runs on its own thread. The loop drains until
        // the job is listening and a GPS request exists.
        Future<?> run = Executors.newSingleThreadExecutor().submit(() -> job.execute(1L, "location", null));
        while (!repository.hasLocationListener(job)
                || shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()) {
            drain();
        }
        shadowOf(locationManager).simulateLocation(fix(48.0, 2.0));
        shadowOf(Looper.getMainLooper()).idle();
        // If the fix never reached the job, this times out after 5 s.
        run.get(5, TimeUnit.SECONDS);
        assertEquals(BaseJob.JobStatus.FINISHED, job.getStatus());
        assertEquals(48.0, repository.getLastLocation().getLatitude(), 0.0);

        // With the last location cleared and no fix sent, execute on the test thread returns with
        // the job in ERROR.
        repository.setLastLocation(null);
        ValidLocationJob unanswered = new ValidLocationJob(clock, repository, validator);
        unanswered.execute(2L, "location", null);
        assertEquals(BaseJob.JobStatus.ERROR, unanswered.getStatus());
    }

    @Test
    public void staleFixFiresLocationExpiredAndAFarFixLocationHasImproved() throws Exception {
        LocationRepository repository = repository();
        List<Object> fired = new ArrayList<>();
        TriggerSlot.TriggerListener listener = fired::add;
        LocationExpiredDataSource expired = new LocationExpiredDataSource(repository);
        expired.setListener(listener);
        LocationHasImprovedDataSource improved = new LocationHasImprovedDataSource(repository, validator);
        improved.setListener(listener);
        long now = System.currentTimeMillis();

        // Three fixes arrive at the same time. The first improves on having no location. The
        // second, 0.0001° of latitude (about 11 m) away, does not fire. The third, 0.01° (about
        // 1.1 km) away, does. That makes two improved events.
        repository.onLocation(deviceFix(52.0, 13.0, now));
        repository.onLocation(deviceFix(52.0001, 13.0, now));
        repository.onLocation(deviceFix(52.01, 13.0, now));
        assertEquals(2, fired.size());
        assertTrue(fired.stream().allMatch(improved::equals));

        // This fix, at the same spot, was received one millisecond past freshness, so it is stale.
        // Idling by the freshness span lets the expiry check run, and the expired source becomes
        // the third event.
        repository.onLocation(deviceFix(52.01, 13.0, now - FRESHNESS_MS - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRESHNESS_MS));
        assertEquals(3, fired.size());
        assertEquals(expired, fired.get(2));
    }
}
