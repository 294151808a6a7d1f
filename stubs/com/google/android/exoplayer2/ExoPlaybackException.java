// Stand-in for ExoPlayer's ExoPlaybackException (ExoPlayer is not served here): a source (loading) error.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
   private ExoPlaybackException(IOException cause) {
      super(cause.toString(), cause);
   }

   public static ExoPlaybackException createForSource(IOException cause) {
      return new ExoPlaybackException(cause);
   }

   public IOException getSourceException() {
      return (IOException) getCause();
   }
}
