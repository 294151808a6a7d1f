/*
 * Checks that the job-result repository keeps results of two different result types in one SQLite
 * table, returns both with their contents intact, and is empty after deleteAll.
 */
package app.task.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import app.job.mapper.JobResultMapper;
import app.job.table.JobResultTable;
import app.metrics.maps.JobResultJsonConverter;
import app.metrics.maps.TwoWayMapper;
import app.storage.file.FileKeyValueRepository;
import c.e.b.d.database.DatabaseHelper;
import c.e.b.d.database.SqliteDataSource;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import task.results.CoreResult;
import task.results.SpeedResult;

@RunWith(RobolectricTestRunner.class)
public class JobResultRepositoryTest {

    @Test
    public void insertedResultIsReadBackAndGoneAfterDeleteAll() {
        Context context = RuntimeEnvironment.getApplication();
        // Runnable::run hands any submitted task straight back to the calling thread, so the
        // key-value store's work is done before the constructor returns and the test needs no
        // waiting.
        DeviceBootTimeTracker clock = new DeviceBootTimeTracker(
                new FileKeyValueRepository(context.getFilesDir(), "kv.json", new HashMap<>(), Runnable::run));
        JobResultTable table = new JobResultTable();
        // The same table object goes to the database helper, which creates it, and to the
        // repository, which reads and writes it; the mapper turns rows into results using the
        // boot-time tracker and the JSON converter cast to TwoWayMapper.
        JobResultRepository repository = new JobResultRepository(
                new SqliteDataSource(new DatabaseHelper(context, 1, Collections.singletonList(table))),
                new JobResultMapper(clock, (TwoWayMapper) new JobResultJsonConverter()), table);

        SpeedResult speed = new SpeedResult(7L, 3L, "speed", "DOWNLOAD_SPEED", "/speed",
                SpeedResult.SpeedTestType.DOWNLOAD, 100000L, "Vodafone");
        CoreResult core = new CoreResult(8L, 4L, "core", "CORE", null, "35", "1");
        repository.insert(speed);
        repository.insert(core);

        // contains relies on the results' equals, so each read-back result must match the inserted
        // one field by field, including the core result's null field.
        assertEquals(2, repository.getAll().size());
        assertTrue(repository.getAll().contains(speed));
        assertTrue(repository.getAll().contains(core));

        repository.deleteAll();
        assertTrue(repository.getAll().isEmpty());
    }
}
