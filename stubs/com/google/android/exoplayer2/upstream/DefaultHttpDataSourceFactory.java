// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory (ExoPlayer is not served here): the user agent of the
// HTTP loads and the listener told of each transfer.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory {
   public final String userAgent;
   public final DefaultBandwidthMeter listener;

   public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
      this.userAgent = userAgent;
      this.listener = listener;
   }
}
