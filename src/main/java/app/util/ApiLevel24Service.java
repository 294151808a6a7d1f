/*
 * Takes its services from ServiceRegistry and its permission check from AppState, and falls back
 * to DefaultService whenever the subscription path yields nothing.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.AppState;
import app.support.ServiceRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * On API 24 and later, one TelephonyManager per active subscription, kept per subscription id so
 * that each call gives the same instances. Without the phone state permission or without
 * subscriptions, the default manager.
 */
@TargetApi(24)
public class ApiLevel24Service extends DefaultService {
   public final ServiceRegistry registry;
   public final AppState state;
   /**
    * This class never removes entries, so a subscription that goes inactive keeps its manager, and
    * that manager is reused if the id returns.
    */
   public final Map<Integer, TelephonyManager> bySubscription = new HashMap<>();

   public ApiLevel24Service(ServiceRegistry registry, AppState state) {
      this.registry = registry;
      this.state = state;
   }

   @Override
   public List<TelephonyManager> getTelephonyManagers(Context context) {
      SubscriptionManager subscriptions = this.registry.getSubscriptionManager(context);
      List<SubscriptionInfo> infos = null;
      // A missing permission and a null SubscriptionManager both leave infos null, which sends the
      // call to the default path.
      if (this.state.canReadPhoneState() && subscriptions != null) {
         infos = subscriptions.getActiveSubscriptionInfoList();
      }

      // An empty list, for example with no active SIM, also falls back rather than returning an
      // empty result.
      if (infos == null || infos.isEmpty()) {
         return super.getTelephonyManagers(context);
      }

      List<TelephonyManager> managers = new ArrayList<>();
      // The default manager only serves createForSubscriptionId and is never itself added to the
      // result.
      TelephonyManager manager = this.registry.getTelephonyManager(context);
      for (SubscriptionInfo info : infos) {
         // Example: with subscriptions 1 and 2 active, the first call creates and caches two
         // managers. A later call with only 2 active returns the cached manager for 2.
         TelephonyManager forSubscription = this.bySubscription.get(info.getSubscriptionId());
         if (forSubscription == null) {
            forSubscription = manager.createForSubscriptionId(info.getSubscriptionId());
            this.bySubscription.put(info.getSubscriptionId(), forSubscription);
         }

         managers.add(forSubscription);
      }

      return managers;
   }
}
