/*
 * Each measurement id has one ClientHandle in CoreMeasurement.clients, whose messengers receive
 * its updates. The main-thread handler adds or removes reply Messengers on that handle. client
 * finds the handle or creates and stores one, and sendToClient posts one message and drops the
 * messenger if sending fails.
 */
package com.opensignal.datacollection.measurements;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import measurement.ClientHandle;
import measurement.CoreMeasurement;
import measurement.api.MeasurementClient;

/**
 * Bound service through which clients follow the core measurement: a client sends REGISTER (or
 * UNREGISTER) with the measurement id in arg1 and its Messenger in replyTo, and is then sent a
 * message for each update of that measurement.
 */
public class CoreMeasurementListenerService extends Service {
   public static final int REGISTER = 1;
   public static final int UNREGISTER = 2;

   public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message message) {
         // The handle is found or created for every message, so an UNREGISTER or unknown what for
         // a new id still adds an empty handle.
         ClientHandle client = CoreMeasurementListenerService.client(message.arg1);
         if (message.what == REGISTER && message.replyTo != null) {
            client.messengers.add(message.replyTo);
         } else if (message.what == UNREGISTER) {
            client.messengers.remove(message.replyTo);
         }
      }
   });

   /**
    * Synchronised on the class, so concurrent calls through here for one new id create only one
    * handle.
    */
   public static synchronized ClientHandle client(int measurementId) {
      for (MeasurementClient client : CoreMeasurement.clients) {
         if (((ClientHandle) client).measurementId == measurementId) {
            return (ClientHandle) client;
         }
      }

      ClientHandle client = new ClientHandle(measurementId);
      CoreMeasurement.clients.add(client);
      return client;
   }

   /**
    * Sends what, with the measurement id in arg1, to a client; a client that is gone is dropped.
    */
   public static void sendToClient(int measurementId, Messenger messenger, int what) {
      try {
         // arg2 is always 0, so the message carries only what and the id.
         messenger.send(Message.obtain(null, what, measurementId, 0));
      } catch (RemoteException e) {
         // Removal goes through client, so an id with no handle gets an empty one first.
         client(measurementId).messengers.remove(messenger);
      }
   }

   @Override
   public IBinder onBind(Intent intent) {
      return this.messenger.getBinder();
   }
}
