/*
 * Base of video measurements: subclasses give the label, type and player test, and getUrl builds
 * the page URL that a test loads.
 */
package measurement;

import android.net.Uri;

import app.config.ConfigManager;
import app.measurement.MeasurementType;
import measurement.video.VideoTest;

/**
 * A video measurement: a video page URL template with one %s for the video id, and the player test
 * that loads it. The settings' "video_host" (scheme, host and port), when given, replaces the
 * template's host.
 */
public abstract class BaseMeasurement {
   public final String urlTemplate;

   public BaseMeasurement(String urlTemplate) {
      this.urlTemplate = urlTemplate;
   }

   public abstract VideoTest createVideoTest(String url);

   public abstract String getLabel();

   public abstract MeasurementType getType();

   public String getUrl(String videoId) {
      String url = String.format(this.urlTemplate, videoId);
      String host = ConfigManager.getInstance().settings.getCurrent().json.optString("video_host");
      // With a video_host only the formatted URL's path is kept, so the query and fragment are
      // dropped; for example, a template path /v/%s with id abc gives video_host followed by
      // /v/abc.
      return host.isEmpty() ? url : host + Uri.parse(url).getPath();
   }
}
