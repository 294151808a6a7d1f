/*
 * Pairs one measurement id with a concurrent set of Messengers.
 */
package measurement;

import android.os.Messenger;

import measurement.api.MeasurementClient;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A bound client of a measurement: the Messengers that are sent each update of measurementId.
 */
public class ClientHandle implements MeasurementClient {
   public final int measurementId;
   /**
    * A copy-on-write set lets Messengers be added or removed while another thread iterates to
    * send, and it ignores a Messenger added twice.
    */
   public final Set<Messenger> messengers = new CopyOnWriteArraySet<>();

   public ClientHandle(int measurementId) {
      this.measurementId = measurementId;
   }
}
