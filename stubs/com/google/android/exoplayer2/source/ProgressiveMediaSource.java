// Stand-in for ExoPlayer's ProgressiveMediaSource (ExoPlayer is not served here): a media file at a URI,
// loaded whole by the stand-in player through its data source factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class ProgressiveMediaSource {
   public final Uri uri;
   public final DefaultHttpDataSourceFactory dataSourceFactory;

   private ProgressiveMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory) {
      this.uri = uri;
      this.dataSourceFactory = dataSourceFactory;
   }

   public static final class Factory {
      private final DefaultHttpDataSourceFactory dataSourceFactory;

      public Factory(DefaultHttpDataSourceFactory dataSourceFactory) {
         this.dataSourceFactory = dataSourceFactory;
      }

      public ProgressiveMediaSource createMediaSource(Uri uri) {
         return new ProgressiveMediaSource(uri, dataSourceFactory);
      }
   }
}
