/*
 * Builds the manager list on the first call and returns that same list object afterwards.
 */
package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.List;

/**
 * Gives the TelephonyManagers to measure: here only the default one. The same instances are given on
 * every call, since measurements key their states by manager.
 */
public class DefaultService {
   public List<TelephonyManager> managers;

   public List<TelephonyManager> getTelephonyManagers(Context context) {
      if (this.managers == null) {
         TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
         // With no telephony service the empty list is cached too, so this method does not retry
         // the lookup later.
         this.managers = manager == null ? Collections.<TelephonyManager>emptyList() : Collections.singletonList(manager);
      }

      return this.managers;
   }
}
