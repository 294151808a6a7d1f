/*
 * Drives one round of device state measurement across a fixed set of component measurements and
 * turns their results into composite snapshots. perform stores the instruction, forwards it to
 * each component, then after a delay runs a timer task that builds one StateSnapshot per telephony
 * manager by asking every component for its state. Snapshots are written to the
 * composite_measurements table when the instruction asks for it, the first one becomes
 * latestState, and registered clients and listeners are then told of the update. Publishing is
 * skipped when the state id and instruction name match the previous run, which is tracked in
 * static fields shared by every instance.
 */
package measurement;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Messenger;
import android.telephony.TelephonyManager;

import measurement.components.AirplaneModeMeasurement;
import measurement.components.AppStatusMeasurement;
import measurement.components.BatteryMeasurement;
import measurement.components.CallStateMeasurement;
import measurement.components.CellInfoMeasurement;
import measurement.components.CellLocationMeasurement;
import measurement.components.ConnectivityMeasurement;
import measurement.components.DataUsageMeasurement;
import measurement.components.DeviceMeasurement;
import measurement.components.LocationMeasurement;
import measurement.components.MemoryMeasurement;
import measurement.components.MobileDataMeasurement;
import measurement.components.NetworkCapabilitiesMeasurement;
import measurement.components.NetworkTypeMeasurement;
import measurement.components.PowerStateMeasurement;
import measurement.components.RadioMeasurement;
import measurement.components.ReportingMeasurement;
import measurement.components.ScheduledMeasurement;
import measurement.components.ScreenMeasurement;
import measurement.components.ServiceStateMeasurement;
import measurement.components.SignalStrengthMeasurement;
import measurement.components.SimMeasurement;
import measurement.components.StateIdData;
import measurement.components.StorageMeasurement;
import measurement.components.SystemMeasurement;
import measurement.components.TimeZoneMeasurement;
import measurement.components.WifiInfoMeasurement;
import measurement.components.WifiMeasurement;

import measurement.api.Measurement;
import measurement.api.MeasurementClient;
import measurement.api.MeasurementComponent;
import measurement.api.RequiredSourcesProvider;
import measurement.api.StateData;
import measurement.api.StatesByManagerProvider;
import measurement.api.TableProvider;
import measurement.source.RequiredSource;

import app.AppContext;
import app.config.ConfigManager;
import app.measurement.MeasurementType;
import app.util.CommonUtils;
import app.util.MeasurementStore;
import database.DbUtils;

import com.opensignal.datacollection.measurements.CoreMeasurementListenerService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Acts as one MeasurementComponent built from many: its priority, required sources and states are
 * all derived from the components held in measurements.
 */
public class CoreMeasurement extends ListenerRegistry implements MeasurementComponent, StatesByManagerProvider, RequiredSourcesProvider, TableProvider {
   /**
    * Clients told of each published snapshot; a copy-on-write set lets the timer thread iterate
    * while other threads add or remove entries.
    */
   public static final Set<MeasurementClient> clients = new CopyOnWriteArraySet<>();
   /**
    * Static, so the duplicate check in perform compares against the last publishing run of any
    * instance, not only this one.
    */
   public static long lastStateId = 0L;
   public static String lastName = "";
   /**
    * Fixed at construction to read the newest 1000 composite rows, highest _id first.
    */
   public final String compositeQuery;
   /**
    * Set by perform; collectState and the timer task read its name and saveToDb, so neither can
    * run before perform has set it.
    */
   public MeasurementInstruction instruction;
   public final Set<MeasurementComponent> measurements;
   /**
    * Snapshot of the first telephony manager from the latest published run; null until a run
    * publishes.
    */
   public StateSnapshot latestState;
   /**
    * Maps each telephony manager to its snapshot; each timer run replaces it with a fresh map.
    */
   public Map<TelephonyManager, StateData> statesByManager;

   public CoreMeasurement() {
      StringBuilder query = new StringBuilder();
      query.append("select * from ");
      query.append("composite_measurements");
      query.append(" order by _id desc limit ");
      query.append(1000);
      this.compositeQuery = query.toString();
      // Copy-on-write, so collectState, getPriority and perform each iterate a fixed view of the
      // components.
      this.measurements = new CopyOnWriteArraySet<>();
      this.measurements.add(new LocationMeasurement());
      this.measurements.add(new ServiceStateMeasurement());
      this.measurements.add(new SignalStrengthMeasurement());
      this.measurements.add(new CellInfoMeasurement());
      this.measurements.add(new NetworkTypeMeasurement());
      this.measurements.add(new DeviceMeasurement());
      this.measurements.add(new ScreenMeasurement());
      this.measurements.add(new CallStateMeasurement());
      this.measurements.add(new BatteryMeasurement());
      this.measurements.add(new ConnectivityMeasurement());
      this.measurements.add(new WifiMeasurement());
      this.measurements.add(new DataUsageMeasurement());
      this.measurements.add(new AppStatusMeasurement());
      this.measurements.add(new PowerStateMeasurement());
      this.measurements.add(new SimMeasurement());
      this.measurements.add(new StorageMeasurement());
      this.measurements.add(new SystemMeasurement());
      this.measurements.add(new WifiInfoMeasurement());
      this.measurements.add(new ReportingMeasurement(ConfigManager.getInstance().settings.getCurrent()));
      this.measurements.add(new MobileDataMeasurement());
      this.measurements.add(new RadioMeasurement());
      this.measurements.add(new ScheduledMeasurement(ConfigManager.InstanceHolder.INSTANCE.settings.getCurrent()));
      this.measurements.add(new TimeZoneMeasurement());
      this.measurements.add(new AirplaneModeMeasurement());
      this.measurements.add(new CellLocationMeasurement());
      this.measurements.add(new NetworkCapabilitiesMeasurement());
      this.measurements.add(new MemoryMeasurement());
   }

   /**
    * Takes each component's state for one telephony manager: components that provide per-manager
    * states give their entry for this manager, the rest give their single latest state. States are
    * keyed by class, so a later component with the same state class replaces an earlier one, and a
    * component with no state adds nothing.
    */
   public final StateSnapshot collectState(TelephonyManager manager) {
      StateSnapshot.Builder builder = new StateSnapshot.Builder();
      builder.name = this.instruction.name;
      Iterator<MeasurementComponent> iterator = this.measurements.iterator();

      while(iterator.hasNext()) {
         MeasurementComponent measurement = iterator.next();
         StateData state;
         if (StatesByManagerProvider.class.isAssignableFrom(measurement.getClass())) {
            state = ((StatesByManagerProvider)measurement).getStatesByManager().get(manager);
         } else {
            state = measurement.getLatestState();
         }

         if (state != null) {
            builder.states.put(state.getClass(), state);
         }
      }

      return new StateSnapshot(builder);
   }

   @Override
   public int getPriority() {
      // Starts at -1 and keeps the largest component priority; perform passes the result to
      // Timer.schedule as the delay in milliseconds.
      int priority = -1;

      for (Measurement measurement : this.measurements) {
         priority = Math.max(priority, measurement.getPriority());
      }

      return priority;
   }

   @Override
   public Cursor getRecentRows() {
      return MeasurementDatabase.getInstance().getDatabase().rawQuery(this.compositeQuery, null);
   }

   @Override
   public StateData getLatestState() {
      return this.latestState;
   }

   @Override
   public Map<TelephonyManager, StateData> getStatesByManager() {
      // Lazy default for callers before any timer run: maps the system's default telephony manager
      // to latestState, which may still be null at that point.
      if (this.statesByManager == null) {
         this.statesByManager = new HashMap<>();
         TelephonyManager manager = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
         this.statesByManager.put(manager, this.latestState);
      }

      return this.statesByManager;
   }

   @Override
   public Set<RequiredSource> getRequiredSources() {
      Set<RequiredSource> sources = new HashSet<>();

      for (Measurement measurement : this.measurements) {
         if (measurement instanceof RequiredSourcesProvider) {
            sources.addAll(((RequiredSourcesProvider)measurement).getRequiredSources());
         }
      }

      return sources;
   }

   @Override
   public MeasurementStore getStore() {
      return MeasurementDatabase.getInstance();
   }

   @Override
   public String getTableName() {
      return "composite_measurements";
   }

   @Override
   public MeasurementType getType() {
      return MeasurementType.CORE;
   }

   @Override
   public void perform(MeasurementInstruction instruction) {
      StringBuilder message = new StringBuilder();
      message.append("perform() called with: measurementInstruction = [");
      message.append(instruction);
      message.append("]");
      String logMessage = message.toString();
      this.instruction = instruction;

      for (MeasurementComponent measurement : this.measurements) {
         measurement.perform(instruction);
      }

      // Each call creates its own Timer holding a single task delayed by getPriority()
      // milliseconds.
      final Timer timer = new Timer();
      timer.schedule(new TimerTask() {
         @Override
         public void run() {
            // The timer runs this one task, so its thread ends after it.
            timer.cancel();
            // The field was set just before scheduling, so this throws only when perform received
            // a null instruction.
            if (CoreMeasurement.this.instruction == null) {
               throw new IllegalStateException("Was perform not called?");
            }

            CoreMeasurement.this.statesByManager = new HashMap<>();
            List<TelephonyManager> managers = CommonUtils.ServiceHolder.instance.getTelephonyManagers(AppContext.context);
            long stateId;
            if (!managers.isEmpty()) {
               // The state id comes from the StateIdData entry in the first manager's snapshot;
               // with no managers it is 0.
               stateId = ((StateIdData)CoreMeasurement.this.collectState(managers.get(0)).states.get(StateIdData.class)).getStateId();
            } else {
               stateId = 0L;
            }

            String name = CoreMeasurement.this.instruction.name;
            // only publish when the state or the instruction changed
            if (stateId == CoreMeasurement.lastStateId && name.equals(CoreMeasurement.lastName)) {
               return;
            }

            // Recorded before publishing, so the next run compares against this pair even if a
            // later step throws.
            CoreMeasurement.lastStateId = stateId;
            CoreMeasurement.lastName = name;
            boolean first = true;

            for (TelephonyManager manager : managers) {
               StateSnapshot snapshot = CoreMeasurement.this.collectState(manager);
               CoreMeasurement.this.statesByManager.put(manager, snapshot);
               if (CoreMeasurement.this.instruction.saveToDb) {
                  MeasurementDatabase.getInstance().insertMeasurement(snapshot);
               }

               // Only the first manager's snapshot becomes latestState; with two managers both
               // snapshots go into statesByManager and, if saveToDb is set, the database.
               if (first) {
                  CoreMeasurement.this.latestState = snapshot;
                  first = false;
               }
            }

            // The cast treats every registered client as a ClientHandle; each of its messengers is
            // sent code 3 together with the client's measurement id.
            for (ClientHandle client : (Set<ClientHandle>) (Set) CoreMeasurement.clients) {
               for (Messenger messenger : client.messengers) {
                  CoreMeasurementListenerService.sendToClient(client.measurementId, messenger, 3);
               }
            }

            // Listeners run last, after statesByManager, latestState and the database have been
            // updated.
            CoreMeasurement.this.notifyListeners();
         }
      }, this.getPriority());
   }

   @Override
   public void deleteRange(int minId, int maxId) {
      MeasurementDatabase.getInstance().updateAggregates(MeasurementDatabase.getInstance().getDatabase(), minId, maxId);
      SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();
      StringBuilder delete = new StringBuilder();
      delete.append("delete from ");
      delete.append("composite_measurements");
      delete.append(" where _id<=");
      delete.append(maxId);
      delete.append(" and _id>=");
      delete.append(minId);
      DbUtils.execSql(db, delete.toString());
   }
}
