/*
 * Thin static wrappers over android.util.Log at debug and error level.
 */
package measurement.log;

import android.util.Log;

/**
 * Static logging helpers of the measurement code and the speed test screens.
 */
public class Logger {
   public static void debug(String tag, String message) {
      // String.valueOf turns a null message into "null", so Log never gets null.
      Log.d(tag, String.valueOf(message));
   }

   public static void error(String tag, String message) {
      Log.e(tag, String.valueOf(message));
   }

   public static void exception(String tag, Throwable throwable) {
      // The throwable's text becomes the message and its stack trace is logged with it.
      Log.e(tag, String.valueOf(throwable), throwable);
   }
}
