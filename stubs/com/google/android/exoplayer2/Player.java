// Stand-in for ExoPlayer's Player interface (ExoPlayer is not served here): the members the video test calls.
package com.google.android.exoplayer2;

public interface Player {
   int STATE_IDLE = 1;
   int STATE_BUFFERING = 2;
   int STATE_READY = 3;
   int STATE_ENDED = 4;

   void addListener(Player.EventListener listener);

   void setPlayWhenReady(boolean playWhenReady);

   void release();

   interface EventListener {
      default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      }

      default void onPlayerError(ExoPlaybackException error) {
      }
   }
}
