/*
 * A new Config holds an empty JSONObject, so option lookups return their defaults.
 */
package app.config;

import org.json.JSONObject;

/**
 * The measurement SDK's settings, as JSON.
 */
public class Config {
   public Config.Settings settings = new Config.Settings();

   public static class Settings {
      public JSONObject json = new JSONObject();
   }
}
