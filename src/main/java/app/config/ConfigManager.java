package app.config;

/**
 * Holds the Config that the measurements and routines run under.
 */
public class ConfigManager {
   public Config config = new Config();
   public final ConfigManager.CurrentSettings settings = new ConfigManager.CurrentSettings();

   public static ConfigManager getInstance() {
      return InstanceHolder.INSTANCE;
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
