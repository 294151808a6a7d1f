/*
 * Runs a video test on ExoPlayer. start makes a HandlerThread and, on its looper, builds the
 * bandwidth meter and player, starts the clock and prepares a progressive source for the URL. The
 * player callbacks then fill the shared Result: the first READY sets the startup time, each
 * BUFFERING after it counts a rebuffering, and ENDED or an error calls finish. finish reads the
 * bitrate estimate, releases the player, quits the thread and hands the result to the listener, so
 * it relies on the fields set by the posted setup.
 */
package measurement.video;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import app.util.DeviceInfo;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/**
 * The video test on ExoPlayer, run on its own thread: the startup time to the first READY, the
 * rebufferings after it, the time to ENDED and the bandwidth meter's bitrate estimate.
 */
public class ExoPlayerVideoTest extends VideoTest implements Player.EventListener {
   public final DeviceInfo deviceInfo;
   public final VideoTest.Result result = new VideoTest.Result();
   public HandlerThread thread;
   public SimpleExoPlayer player;
   public DefaultBandwidthMeter bandwidthMeter;
   public VideoTest.Listener listener;
   public long startNanos;

   public ExoPlayerVideoTest(DeviceInfo deviceInfo, String url) {
      super(url);
      this.deviceInfo = deviceInfo;
      // The URL goes into the result so the listener sees which video it describes.
      this.result.url = url;
   }

   @Override
   public void start(VideoTest.Listener listener) {
      this.listener = listener;
      this.thread = new HandlerThread("ExoPlayerVideoTest");
      this.thread.start();
      // The player and meter are built on the new thread, not the caller's.
      new Handler(this.thread.getLooper()).post(new Runnable() {
         @Override
         public void run() {
            ExoPlayerVideoTest test = ExoPlayerVideoTest.this;
            test.bandwidthMeter = new DefaultBandwidthMeter.Builder(test.deviceInfo.context).build();
            test.player = new SimpleExoPlayer.Builder(test.deviceInfo.context).setBandwidthMeter(test.bandwidthMeter).build();
            test.player.addListener(test);
            test.player.setPlayWhenReady(true);
            // The clock starts before prepare, so the startup time covers connecting and loading
            // up to the first READY.
            test.startNanos = System.nanoTime();
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(test.deviceInfo.getUserAgent(), test.bandwidthMeter);
            test.player.prepare(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(test.url)));
         }
      });
   }

   public long elapsedMs() {
      // Whole ms since startNanos, truncated, e.g. 1,999,999 ns gives 1.
      return (System.nanoTime() - this.startNanos) / 1000000L;
   }

   @Override
   public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // startupTimeMs below 0 means no READY yet, so only the first READY sets it; e.g. READY at
      // 1200 ms, BUFFERING, READY again gives startup 1200 and one rebuffering.
      if (playbackState == Player.STATE_READY && this.result.startupTimeMs < 0) {
         this.result.startupTimeMs = this.elapsedMs();
      } else if (playbackState == Player.STATE_BUFFERING && this.result.startupTimeMs >= 0) {
         // Buffering before the first READY is part of startup and is not counted.
         this.result.bufferingCount++;
      } else if (playbackState == Player.STATE_ENDED) {
         this.result.playTimeMs = this.elapsedMs();
         this.finish();
      }
   }

   @Override
   public void onPlayerError(ExoPlaybackException error) {
      // String.valueOf turns a null message into "null", so error is always set on failure.
      this.result.error = String.valueOf(error.getMessage());
      this.finish();
   }

   public void finish() {
      // DefaultBandwidthMeter gives its estimate in bits per second.
      this.result.bitrateEstimate = this.bandwidthMeter.getBitrateEstimate();
      this.player.release();
      // quitSafely lets messages already due run before the looper stops.
      this.thread.quitSafely();
      this.listener.onVideoTestFinished(this.result);
   }
}
