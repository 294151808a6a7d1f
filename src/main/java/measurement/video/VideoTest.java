/*
 * Base of a video test: a subclass plays url once start is called and reports through the Listener
 * with a Result.
 */
package measurement.video;

/**
 * Plays a video from a URL and reports how it loaded.
 */
public abstract class VideoTest {
   public final String url;

   public VideoTest(String url) {
      this.url = url;
   }

   public abstract void start(VideoTest.Listener listener);

   public interface Listener {
      void onVideoTestFinished(VideoTest.Result result);
   }

   /**
    * Times are in ms from the start; -1 when not reached. error is set when the video failed.
    */
   public static class Result {
      public String url;
      /**
       * Stays -1 when the video never got that far, e.g. it failed before playing.
       */
      public long startupTimeMs = -1L;
      public long playTimeMs = -1L;
      /**
       * In ExoPlayerVideoTest only rebufferings after startup are counted.
       */
      public int bufferingCount;
      public long bitrateEstimate;
      public String error;
   }
}
