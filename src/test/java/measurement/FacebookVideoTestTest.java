/*
 * Runs the video test against a local video server whose address is set as video_host in the
 * config settings. It checks the URL built from that host and the result of a full run. A second
 * test checks the result when nothing listens at the address.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.AppContext;
import app.config.ConfigManager;
import measurement.video.VideoTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import videoserver.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookVideoTestTest {
    private VideoServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.context = RuntimeEnvironment.getApplication();
        // baseUrl is the only address the tests take from the server, both for the settings and
        // for the expected URL.
        server = new VideoServer(0, 300 * 1024);
        ConfigManager.getInstance().config.settings.json = new JSONObject().put("video_host", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // The settings belong to a shared singleton, so the host is cleared for later tests.
        ConfigManager.getInstance().config.settings.json = new JSONObject();
    }

    private VideoTest.Result run(String url) throws InterruptedException {
        // A one-slot queue receives the result from the test's callback; poll waits up to 20
        // seconds, and a null means no result came.
        BlockingQueue<VideoTest.Result> results = new ArrayBlockingQueue<>(1);
        new FacebookVideoTest().createVideoTest(url).start(results::add);
        VideoTest.Result result = results.poll(20, TimeUnit.SECONDS);
        assertNotNull("the video test never finished", result);
        return result;
    }

    @Test
    public void measuresAVideoFromTheHostTheSettingsName() throws Exception {
        String url = new FacebookVideoTest().getUrl("42");
        assertEquals(server.baseUrl() + "/facebook/videos/42", url);

        VideoTest.Result result = run(url);

        assertNull(result.error);
        assertTrue(result.startupTimeMs >= 0);
        assertTrue(result.playTimeMs >= result.startupTimeMs);
        assertTrue(result.bitrateEstimate > 0);
    }

    @Test
    public void reportsAnErrorForAnAddressThatDoesNotAnswer() throws Exception {
        // Port 1 on the loopback address has nothing answering, so the result carries an error and
        // a play time of -1.
        VideoTest.Result result = run("http://127.0.0.1:1/facebook/videos/42");

        assertNotNull(result.error);
        assertEquals(-1L, result.playTimeMs);
    }
}
