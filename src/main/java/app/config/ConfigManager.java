/*
 * A process-wide singleton owns the Config. load() fills its settings from a raw JSON resource.
 * CurrentSettings reads through the manager's field, so it also sees a Config assigned later.
 */
package app.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import meteor.test.and.grade.internet.connection.speed.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Config that the measurements and routines run under.
 */
public class ConfigManager {
   public Config config = new Config();
   public final ConfigManager.CurrentSettings settings = new ConfigManager.CurrentSettings();

   public static ConfigManager getInstance() {
      return InstanceHolder.INSTANCE;
   }

   /**
    * Takes the settings that ship with the app (res/raw/measurement_settings.json).
    */
   public void load(Context context) {
      try (InputStream in = context.getResources().openRawResource(R.raw.measurement_settings)) {
         // The \\A delimiter matches only at the start of input, so next() returns the whole
         // stream as one string.
         this.config.settings.json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
      } catch (IOException | JSONException e) {
         // Failures surface unchecked. The previous settings remain because the assignment never
         // ran.
         throw new IllegalStateException(e);
      }
   }

   public static class InstanceHolder {
      public static final ConfigManager INSTANCE = new ConfigManager();
   }

   public class CurrentSettings {
      public Config.Settings getCurrent() {
         return ConfigManager.this.config.settings;
      }
   }
}
