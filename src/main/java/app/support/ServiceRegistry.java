/*
 * Returns the telephony and subscription managers from the context passed in. The shared instance
 * lives in Holder and is created when Holder is first used.
 */
package app.support;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * Hands out the system services that the measurement code reads.
 */
public class ServiceRegistry {
   public static class Holder {
      public static final ServiceRegistry instance = new ServiceRegistry();
   }

   public TelephonyManager getTelephonyManager(Context context) {
      return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
   }

   public SubscriptionManager getSubscriptionManager(Context context) {
      // getSystemService may return null, so callers check the result.
      return (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
   }
}
