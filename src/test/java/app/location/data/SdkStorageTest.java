/*
 * Saves a parsed config through one SdkConfigRepository and reads it back through a second one
 * built on the same file, so only persisted data can reach the reloaded instance. The same reload
 * pattern checks that the disabled flag survives. ConsentStorage gets the same check over shared
 * preferences. A separate test feeds the JSON converter malformed input and expects a Failure
 * every time.
 */
package app.location.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import app.metrics.maps.ConfigJsonConverter;
import app.model.ConfigResult;
import app.storage.file.FileKeyValueRepository;
import java.io.File;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStorageTest {

    /**
     * Well-formed config with one task holding two jobs and hash "abc". The tests reuse it as is
     * or with one key renamed to break it.
     */
    static final String BACK_CONFIG = "{\"content\":{\"lastModifiedAt\":\"2026-01-01\",\"metaId\":1,\"config_id\":2,"
            + "\"config_hash\":\"abc\",\"config\":{\"tasks\":[{\"name\":\"core\",\"data_endpoint\":\"/core\","
            + "\"schedule\":{\"initial_delay_in_ms\":0,\"repeat_period_in_ms\":60000,\"repeat_count\":-1},"
            + "\"jobs\":[\"CORE\",\"DOWNLOAD_SPEED\"],\"execution_triggers\":[\"SCREEN_ON\"],\"interruption_triggers\":[]}],"
            + "\"location\":{\"freshness_time_in_ms\":1000,\"update_interval_ms\":2000,\"distance_freshness_in_meters\":50},"
            + "\"sdk_config\":{\"current_sdk_enabled\":true,\"new_sdk_enabled\":false}}}}";

    private final Context context = RuntimeEnvironment.getApplication();

    private FileKeyValueRepository store() {
        // Every call builds a new repository over the same "sdk/kv.json" file, so two calls share
        // storage but no in-memory state. Runnable::run runs handed work inline on the calling
        // thread, so a save has finished before the next line reads.
        return new FileKeyValueRepository(new File(context.getFilesDir(), "sdk"), "kv.json", new HashMap<>(), Runnable::run);
    }

    @Test
    public void backConfigSavedThroughRepositoryLoadsInAnotherRepository() {
        ConfigJsonConverter converter = new ConfigJsonConverter();
        // The cast holds only while BACK_CONFIG stays valid; a Failure here throws
        // ClassCastException before any assertion.
        ConfigResult.Success parsed = (ConfigResult.Success) converter.map(BACK_CONFIG);
        new SdkConfigRepository(store(), converter, Runnable::run).saveConfig("back", parsed);

        SdkConfigRepository reloaded = new SdkConfigRepository(store(), converter, Runnable::run);
        // Until loadConfigs runs, the new repository holds nothing from the file.
        reloaded.loadConfigs();

        assertEquals(parsed.getConfig(), reloaded.getBackConfig());
        assertEquals("abc", reloaded.getBackConfig().getHash());
        assertEquals("[CORE, DOWNLOAD_SPEED]", reloaded.getBackConfig().getTaskGroup().getTasks().get(0).getJobs().toString());
        assertTrue(reloaded.isEnabled());
    }

    @Test
    public void invalidConfigJsonGivesFailure() {
        ConfigJsonConverter converter = new ConfigJsonConverter();
        // Input that is JSON but has no config body fails, just as text that is not JSON or only
        // whitespace does.
        assertTrue(converter.map("{\"content\":{\"metaId\":1}}") instanceof ConfigResult.Failure);
        assertTrue(converter.map("not json") instanceof ConfigResult.Failure);
        assertTrue(converter.map(" ") instanceof ConfigResult.Failure);
        // A task without its schedule fails the whole config.
        assertTrue(converter.map(BACK_CONFIG.replace("\"schedule\"", "\"plan\"")) instanceof ConfigResult.Failure);
    }

    @Test
    public void consentSurvivesNewInstance() {
        // The first assertion needs the "consent" preferences to start without a stored consent.
        ConsentStorage consent = new ConsentStorage(context.getSharedPreferences("consent", Context.MODE_PRIVATE));
        assertFalse(consent.hasUserConsented());
        consent.setUserConsent(true);

        assertTrue(new ConsentStorage(context.getSharedPreferences("consent", Context.MODE_PRIVATE)).hasUserConsented());
    }

    @Test
    public void disabledSdkStaysDisabledAfterReload() {
        SdkConfigRepository repository = new SdkConfigRepository(store(), new ConfigJsonConverter(), Runnable::run);
        // The disabled flag is written with no config saved, so the reload checks the flag alone.
        repository.setEnabled(false);

        SdkConfigRepository reloaded = new SdkConfigRepository(store(), new ConfigJsonConverter(), Runnable::run);
        reloaded.loadConfigs();
        assertFalse(reloaded.isEnabled());
    }
}
