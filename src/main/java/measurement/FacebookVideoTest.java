/*
 * Configures a video measurement with a page URL template holding one %s slot and a player-based
 * video test built from device info, with its own label and measurement type.
 */
package measurement;

import app.AppContext;
import app.measurement.MeasurementType;
import app.util.DeviceInfo;
import measurement.video.ExoPlayerVideoTest;
import measurement.video.VideoTest;

public class FacebookVideoTest extends BaseMeasurement {
   public FacebookVideoTest() {
      super("https://www.facebook.com/facebook/videos/%s");
   }

   @Override
   public VideoTest createVideoTest(String url) {
      return new ExoPlayerVideoTest(new DeviceInfo(AppContext.context), url);
   }

   @Override
   public String getLabel() {
      return "FACEBOOK";
   }

   @Override
   public MeasurementType getType() {
      return MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST;
   }
}
