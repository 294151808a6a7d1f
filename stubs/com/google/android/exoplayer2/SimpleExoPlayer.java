// Stand-in for ExoPlayer's SimpleExoPlayer (ExoPlayer is not served here). It does not decode: it loads the
// media over HTTP on a loader thread, BUFFERING until the first bytes arrive, then READY, and ENDED once all
// bytes are in; a loading failure is a player error. Events go to the looper of the thread that built it.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
   private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
   private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
   private final DefaultBandwidthMeter bandwidthMeter;
   private volatile boolean released;
   private boolean playWhenReady;

   private SimpleExoPlayer(DefaultBandwidthMeter bandwidthMeter) {
      this.bandwidthMeter = bandwidthMeter;
   }

   @Override
   public void addListener(Player.EventListener listener) {
      listeners.add(listener);
   }

   @Override
   public void setPlayWhenReady(boolean playWhenReady) {
      // The value is only stored and sent with the next state. In ExoPlayer, changing it starts or
      // pauses playback and fires onPlayerStateChanged.
      this.playWhenReady = playWhenReady;
   }

   @Override
   public void release() {
      // This only sets a flag that ends the read loop at its next check. ExoPlayer's release also
      // frees the player's resources.
      released = true;
   }

   public void prepare(final ProgressiveMediaSource source) {
      state(STATE_BUFFERING);
      new Thread(() -> load(source), "SimpleExoPlayer-loader").start();
   }

   private void load(ProgressiveMediaSource source) {
      try {
         HttpURLConnection connection = (HttpURLConnection) new URL(source.uri.toString()).openConnection();
         connection.setRequestProperty("User-Agent", source.dataSourceFactory.userAgent);
         connection.setConnectTimeout(8000);
         connection.setReadTimeout(8000);
         if (connection.getResponseCode() >= 400) {
            throw new IOException("Response code: " + connection.getResponseCode());
         }

         long start = System.nanoTime();
         byte[] buffer = new byte[16384];
         boolean ready = false;
         try (InputStream in = connection.getInputStream()) {
            int read;
            while (!released && (read = in.read(buffer)) != -1) {
               if (source.dataSourceFactory.listener != null) {
                  source.dataSourceFactory.listener.onTransfer(read, (System.nanoTime() - start) / 1000000L);
               }

               if (!ready) {
                  ready = true;
                  state(STATE_READY);
               }
            }
         }

         state(STATE_ENDED);
      } catch (IOException e) {
         final ExoPlaybackException error = ExoPlaybackException.createForSource(e);
         handler.post(() -> {
            for (Player.EventListener listener : listeners) {
               listener.onPlayerError(error);
            }
         });
      }
   }

   private void state(final int state) {
      handler.post(() -> {
         for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
         }
      });
   }

   public static final class Builder {
      private DefaultBandwidthMeter bandwidthMeter;

      /**
       * The context is ignored here. ExoPlayer's builder uses it to create renderers and other
       * parts of the player.
       */
      public Builder(Context context) {
      }

      public Builder setBandwidthMeter(DefaultBandwidthMeter bandwidthMeter) {
         this.bandwidthMeter = bandwidthMeter;
         return this;
      }

      public SimpleExoPlayer build() {
         return new SimpleExoPlayer(bandwidthMeter);
      }
   }
}
