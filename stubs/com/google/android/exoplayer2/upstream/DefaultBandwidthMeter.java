// Stand-in for ExoPlayer's DefaultBandwidthMeter (ExoPlayer is not served here): the bitrate estimate is the
// bytes transferred over the time they took, in bits per second.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultBandwidthMeter {
   private long bytes;
   private long elapsedMs;

   private DefaultBandwidthMeter() {
   }

   public synchronized void onTransfer(int bytesTransferred, long elapsedMs) {
      bytes += bytesTransferred;
      this.elapsedMs = elapsedMs;
   }

   public synchronized long getBitrateEstimate() {
      // Before any transfer this gives 0, where ExoPlayer's meter gives an initial estimate.
      return bytes * 8000L / Math.max(1L, elapsedMs);
   }

   public static final class Builder {
      public Builder(Context context) {
      }

      public DefaultBandwidthMeter build() {
         return new DefaultBandwidthMeter();
      }
   }
}
