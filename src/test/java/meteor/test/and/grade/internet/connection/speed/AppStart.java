/*
 * Starts the whole app under Robolectric. The measurement SDK gets saved secrets and a
 * running-process entry under its own process name, and its service binder is wired in by hand.
 * The launcher activity is then created from the package's launch intent. The agree click's intent
 * is used to create the next activity, and screenshot draws both screens to PNG files. Order
 * matters: the secrets are saved before DataCollector.start reads them, and the bind mapping is
 * set before the activities are created.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.device.Bootstrap;
import meteor.test.and.grade.internet.connection.speed.migration.ShareDeviceIdTimeService;
import sdk.core.DataCollector;
import sdk.core.model.ApiSecret;
import sdk.measurement.core.service.DataCollectionService;
import sdkserver.SdkApiServer;
import speedtestserver.SpeedTestServer;

/**
 * The app's start in its Robolectric host (README's start command, not a test): it starts the
 * stand-in servers, Robolectric creates the Application named in the manifest, this opens the
 * manifest's launcher activity and writes what the screen shows to target/start.png; then it
 * agrees and writes the main screen to target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * The same key string goes to the SDK server and into the saved secrets, so both sides hold
     * one key.
     */
    private static final String SDK_HMAC_KEY = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";

    @Test
    public void start() throws Exception {
        // Fixed ports 8089 and 8443 are used, so nothing else may listen on them during the run.
        SpeedTestServer speedTestServer = SpeedTestServer.start(8089);
        Context context = RuntimeEnvironment.getApplication();
        // The SDK in its own process, with secrets that point at the config/upload stand-in.
        SdkApiServer sdkServer = SdkApiServer.start(8443, new File("stubs/sdkserver/config.json"), SDK_HMAC_KEY, null);
        // The secrets are saved under ShareDeviceIdTimeService.SECRETS, the same value passed to
        // DataCollector.start below.
        Bootstrap.INSTANCE.getSecretsCryptor().save(new ApiSecret(SDK_HMAC_KEY, "client-id", "client-secret", "", "",
                sdkServer.url(), sdkServer.url() + "/data/"), ShareDeviceIdTimeService.SECRETS);
        // The single running process uses this process's pid with the package name plus
        // ':background_collection_sdk', so a lookup of the current process finds that name.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(context.getPackageName() + ":background_collection_sdk", Process.myPid(), null)));
        DataCollector.start(context, ShareDeviceIdTimeService.SECRETS);
        // Robolectric binds no service by itself: the host hands out the collection service's binder, as Android does.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(context,
                DataCollectionService.class), Robolectric.setupService(DataCollectionService.class).onBind(null));
        // The launcher class comes from the manifest through the package manager, so the test
        // opens whatever activity the manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start and resume and makes the window visible, which gives the decor
        // view a size to draw.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks posted to the main looper, so the first screen is complete before it is
        // drawn.
        ShadowLooper.idleMainLooper();
        screenshot(activity, new File("target/start.png"));

        activity.findViewById(R.id.buttonAgree).performClick();
        // The click only records the next intent under Robolectric; the main activity is built
        // from that intent here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity mainActivity = Robolectric.buildActivity(main, next).setup().get();
        // Runs the main-looper tasks due within one second, so the main screen's delayed work has
        // run before the screenshot.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screenshot(mainActivity, new File("target/main.png"));
        // Prints the consent state, the SDK back-config hash and the number of scheduled tasks
        // after the start.
        System.out.println("Consent given " + DataCollector.isConsentGiven() + ", SDK back config " + Bootstrap.INSTANCE.getConfigRepository().getBackConfig().getHash()
                + ", scheduled tasks " + Bootstrap.INSTANCE.getTaskRepository().getScheduledTasks().size());
        // After agreeing, a new launch must forward at once: a null next intent here ends the run
        // with an exception.
        Activity again = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("A second start opens " + shadowOf(again).getNextStartedActivity().getComponent().getShortClassName());
        speedTestServer.stop();
        sdkServer.stop();
    }

    /**
     * Draws the decor view into an ARGB bitmap of its current size and saves it as a PNG; the view
     * must already be laid out, because createBitmap throws when the width or height is zero.
     */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " written to " + file);
    }
}
