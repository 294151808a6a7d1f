/*
 * Runs measurement routines in response to events, backed by RoutineDatabase, with
 * RoutineScheduler and EventRegistry for scheduling. handleEvent is the main path: it may take a
 * snapshot of single measurements and start daily collection, then sends time-based events to
 * runTimeBasedMeasurement, rebuilds registrations on REFRESH_BASE_ROUTINES, starts or stops
 * continuous monitors, runs the event's instructions through runMeasurement, and finally schedules
 * the event's routines via runEvent. Database lookups are memoised in per-event and per-routine
 * HashMaps, so any call that changes routines must also drop the affected entries, as stopRoutine,
 * removeRoutine and cancelAll do.
 */
package app.routine;

import android.app.job.JobScheduler;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.AppContext;
import app.collect.CollectionController;
import app.collect.CollectionSettings;
import app.collect.CollectionTask;
import app.collect.DailyCheck;
import app.collect.DailyCollector;
import app.collect.MeasurementRecorder;
import app.collect.SnapshotCollector;
import app.config.Config;
import app.config.ConfigManager;
import measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import app.measurement.base.ContinuousMeasurement;
import app.measurement.base.MeasurementResult;
import app.measurement.base.SingleMeasurement;
import app.measurement.monitor.Monitor;
import app.measurement.monitor.MonitorStartTask;
import app.schedule.EventRegistry;
import app.schedule.EventRegistry.Event;
import app.schedule.IntervalRoutine;
import app.schedule.ReceiverTrigger;
import app.schedule.Routine;
import app.schedule.TimeBasedTrigger;
import app.schedule.timer.RoutineScheduler;
import app.task.InstructionTask;
import app.telephony.OperatorManager;
import app.util.CommonUtils;
import app.util.ConnectionManager;

import com.opensignal.datacollection.schedules.timebased.OneShotReceiver;
import com.opensignal.datacollection.schedules.timebased.PeriodicReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RoutineRunner implements RoutineService {

    /**
     * Cached database answers keyed by event or routine name; a key is filled on first use and
     * kept until cleared, so database changes stay invisible until the entry is dropped.
     */
    public final Map<Event, List<Routine>> routinesByEvent;
    public final Map<String, List<Event>> eventsByRoutine;
    public final Map<Event, Boolean> affectsContinuousFlags;
    public final Map<Event, List<MeasurementInstruction>> instructionsByEvent;
    public final Map<String, List<MeasurementInstruction>> cachedMeasurements;

    /**
     * Cached per-event answer on whether immediate routines exist, and per-instruction-name answer
     * on whether the scheduler treats that name as periodic.
     */
    public final Map<Event, Boolean> immediateRoutineFlags;
    public final Map<String, Boolean> routineRunFlags;


    /**
     * method name - last run
     */
    public final Map<String, Long> lastRunTimes = new ConcurrentHashMap<>();

    public RoutineDatabase routineDatabase;

    public RoutineScheduler scheduler;

    /**
     * Tracks which events and routines are currently registered or scheduled; consulted through
     * isRegistered and isRegisteredName.
     */
    public EventRegistry routineStore;

    public final ConfigManager configuration;

    /**
     * Holder idiom: the shared instance is built the first time InstanceHolder is touched, and
     * class initialisation makes that creation happen once.
     */
    public static class InstanceHolder {
        public static final RoutineRunner instance = new RoutineRunner(null);
    }

    /**
     * The argument is ignored and InstanceHolder passes null; all caches start empty and the
     * collaborators are fetched from their singletons.
     */
    public RoutineRunner(DelayedRoutineUpdate unused) {

        routinesByEvent = new HashMap<>();
        eventsByRoutine = new HashMap<>();
        affectsContinuousFlags = new HashMap<>();
        instructionsByEvent = new HashMap<>();
        cachedMeasurements = new HashMap<>();
        immediateRoutineFlags = new HashMap<>();
        routineRunFlags = new HashMap<>();
        routineDatabase = RoutineDatabase.getInstance();
        scheduler = RoutineScheduler.getInstance();
        routineStore = new EventRegistry();
        configuration = ConfigManager.getInstance();
    }

    /**
     * Runs the instruction synchronously on the calling thread. Only periodic routines get
     * LAST_RUN stamped, and duplicate_check_method 2 in runTimeBasedMeasurement reads that value
     * back.
     */
    public void runInstruction(MeasurementInstruction instruction) {

        /*
         * We are running an instruction, we need to keep track of this measurement, if required
         */
        Boolean isPeriodic;
        // The instruction name is both the key for routineRunFlags and the routine name passed to
        // setLastRun.
        String name = instruction.name;
        // The scheduler is asked once per name and the answer is reused; a name whose periodic
        // status later changes keeps its first answer, since clearCaches does not empty this map.
        if (routineRunFlags != null && routineRunFlags.containsKey(name)) {
            isPeriodic = routineRunFlags.get(name);
        } else {
            isPeriodic = scheduler.isPeriodic(name);
            routineRunFlags.put(name, isPeriodic);
        }

        // The stamp is written before the task runs, so the stored time is the start of the run,
        // whatever the task then does.
        if (isPeriodic) {
            routineDatabase.setLastRun(name, System.currentTimeMillis());
        }

        new InstructionTask(instruction).run();
    }

    @Override
    public void cancelAll() {

        /*
         * Stop continuous monitors
         */
        for (MeasurementInstruction instruction : routineDatabase.findInstructions("")) {
            // Every instruction matched by the empty filter is cast to ContinuousMeasurement, so
            // findInstructions("") must return only continuous ones here.
            for (Monitor monitor : ((ContinuousMeasurement) instruction.measurement).getMonitors()) {
                monitor.stop();
            }
        }

        /*
         * Delete routines from database
         */
        routineDatabase.deleteAll();

        // Caches are dropped after deleteAll so no later lookup returns routines that were just
        // deleted.
        clearCaches();

        // The periodic and one-shot schedules are then rebuilt from whatever routine names the
        // database now holds for those events.
        scheduleRoutines(Event.PERIODIC.name());
        scheduleRoutines(Event.ONE_SHOT.name());
    }

    @Override
    public void stopReceivers() {
        // Stops both time-based receivers directly, without touching the database or the caches.
        OneShotReceiver.getInstance().stop();
        PeriodicReceiver.getInstance().stop();
    }

    /**
     * Empties every cache except routineRunFlags; clearing lastRunTimes also resets the in-memory
     * duplicate check of method 1, so the next run of each instruction passes it.
     */
    public void clearCaches() {
        cachedMeasurements.clear();
        immediateRoutineFlags.clear();
        instructionsByEvent.clear();
        routinesByEvent.clear();
        affectsContinuousFlags.clear();
        eventsByRoutine.clear();
        lastRunTimes.clear();
    }

    public void runEvent(Event event) {

        // Refreshing restarts the continuous monitors of non-interrupted routines before the usual
        // scheduling below.
        if (event == Event.REFRESH_BASE_ROUTINES) { //special case
            startStopContinuousMonitors(routineDatabase, RoutineDatabase.Status.NOT_INTERRUPTED);
        }

        List<Routine> routinesToRun = routinesByEvent.get(event);
        // An empty list is cached as is, so only a missing key triggers a database read.
        if (routinesToRun == null) {
            routinesToRun = routineDatabase.getRoutinesForEvent(event);
            routinesByEvent.put(event, routinesToRun);
        }

        // Scheduling is delegated to routineStore; nothing runs here directly.
        for (Routine routine : routinesToRun) {
            routineStore.schedule(routine);
        }
    }

    /**
     * @param eventName name of the event whose routines are scheduled
     */
    public final void scheduleRoutines(String eventName) {
        // Names come straight from the database, bypassing the caches.
        final List<String> routineNames = routineDatabase.getRoutineNames(eventName);
        scheduler.scheduleAll(routineNames);
    }


    /**
     * Runs every instruction of a time-based routine, after an optional database-backed duplicate
     * check (method 2) and after making sure all of the routine's events are registered.
     */
    public void runTimeBasedMeasurement(Event event, String routineName) {
        String log1 = "runTimeBasedMeasurement() called with: event = [" + event + "], routineName = [" + routineName + "]";
        // Defaults are method 0 and a ten-minute threshold of 600000 ms; each is replaced only if
        // its setting parses, otherwise the exception is swallowed and the default stays.
        int duplicationMethod = 0;
        long duplicationThresholdMs = 10 * 60 * 1000;

        JSONObject jo = configuration.config.settings.json;
        try {
            duplicationMethod = jo.getInt("duplicate_check_method");
        } catch (Exception e) {


        }

        jo = configuration.config.settings.json;
        try {
            duplicationThresholdMs = jo.getLong("duplicate_threshold_ms");
        } catch (Exception e) {


        }

        /***
         * By default, the method is 0 - meaning no check.
         */

        if (duplicationMethod == 2) {
            boolean tooEarly;
            boolean useThreshold = false;
            long currentTime = System.currentTimeMillis();

            String log = "shouldRunUsingDatabaseAsDuplicationMethod() called with: currentTimeMillis = [" + currentTime + "], routineDatabase = [" + routineDatabase + "], routineName = [" + routineName + "]";
            long value = routineDatabase.getInterval(routineName);

            // Intervals of a minute or less get a zero threshold, so only routines repeating more
            // slowly than once a minute are throttled.
            if (value > 60 * 1000) {
                useThreshold = true;
            }

            String query = "select " + RoutineDatabase.Column.LAST_RUN.name() +
                    " FROM routines WHERE " + RoutineDatabase.Column.NAME.name() + " = ? " +
                    "AND " + RoutineDatabase.Column.LAST_RUN.name() + " IS NOT NULL";

            // Reads LAST_RUN, which runInstruction stamps for periodic routines; with no row,
            // lastRunMillis stays -1, the difference is huge and the routine runs.
            Cursor cursor = RoutineDatabase.database.rawQuery(query, new String[]{String.valueOf(routineName)});
            long lastRunMillis = -1;
            if (cursor.moveToFirst()) {
                lastRunMillis = cursor.getLong(0);
            }
            cursor.close();

            // Example: interval 900000, threshold 600000, last run 300000 ms ago gives 300000 <
            // 600000, so tooEarly is true and the method returns without running anything.
            tooEarly = (currentTime - lastRunMillis) < (useThreshold ? duplicationThresholdMs : 0);
            if (tooEarly) {
                String msg = "Will not run routine = [" + routineName + "], threshold = [" + duplicationThresholdMs + "] not respected";
            } else {
                String msg = "Will run routine= [" + routineName + "]";
            }
            if (!tooEarly) { //all good, continue
            } else {
                String log2 = "runTimeBasedMeasurement: " + routineName + " won't run because is too early";
                return;
            }
        }


        List<Event> events = eventsByRoutine.get(routineName);
        if (events == null) {
            events = routineDatabase.getEventsForRoutine(routineName);
            eventsByRoutine.put(routineName, events);
        }

        //event loop
        for (Event registeredEvent : events) {
            // If any of the routine's events is not registered, the first such event is marked in
            // the database and registered, and the method returns; the measurements run only on a
            // later call when every event is registered.
            if (!routineStore.isRegistered(registeredEvent)) {
                routineDatabase.markEvent(routineName, registeredEvent, true);
                registeredEvent.register();
                return;
            }
        }

        if (!events.isEmpty())
            ;

        // An empty cached list counts as missing, so a routine with no instructions hits the
        // database on every call.
        List<MeasurementInstruction> measurements = cachedMeasurements.get(routineName);
        String log = "measurements from cache " + measurements;

        if (measurements == null || measurements.isEmpty()) {
            measurements = routineDatabase.getInstructions(routineName);
            cachedMeasurements.put(routineName, measurements);
        }

        log = "Number of measurements to run " + measurements.size();


        // Each instruction goes through runMeasurement with the same duplicate settings, which
        // applies the in-memory method-1 check when configured.
        for (MeasurementInstruction instruction : measurements) {
            runMeasurement(instruction, duplicationMethod, duplicationThresholdMs);
        }
    }


    /**
     * This will be performed using handlers
     */
    public void startStopContinuousMonitors(RoutineDatabase routineDatabase, RoutineDatabase.Status status) {

        String log = "startStopContinuousMonitors() called with: routineDatabase = [" + routineDatabase + "], status = [" + status + "]";
        // Fetches instructions with the given status and casts each to ContinuousMeasurement; with
        // no matching instructions nothing happens, not even the status check below.
        for (MeasurementInstruction instruction : routineDatabase.getContinuousInstructions(status)) {
            for (Monitor monitor : ((ContinuousMeasurement) instruction.measurement).getMonitors()) {
                if (status == RoutineDatabase.Status.NOT_INTERRUPTED) {
                    // compareAndSet makes start happen once: only the caller that flips running
                    // from false to true starts the monitor, others get onAlreadyRunning.
                    if (monitor.running.compareAndSet(false, true)) {
                        monitor.state = CommonUtils.InstanceHolder.INSTANCE.readState(AppContext.context);
                        // The worker's looper is created lazily before the first start;
                        // MonitorStartTask is then posted to that looper's thread rather than run
                        // on the caller's thread.
                        if (monitor.worker.getLooper() == null) {
                            monitor.createWorker();
                        }
                        new Handler(monitor.worker.getLooper()).post(new MonitorStartTask(monitor));
                    } else {
                        monitor.onAlreadyRunning();
                        String warning = "start() called but Already Running";
                    }
                } else if (status == RoutineDatabase.Status.INTERRUPTED) {
                    monitor.stop();
                } else {
                    throw new IllegalStateException("Status must be NOT_INTERRUPTED or INTERRUPTED for starting/stopping ContinuousMonitors");
                }
            }
        }

    }

    /**
     * {@link RoutineService#handleEvent(Event, String)}
     *
     * @param event       to be handled
     * @param routineName to handle
     */
    @Override
    public void handleEvent(Event event, String routineName) {

        // Hands the current config to the shared CollectionController before it is asked whether
        // collection is enabled.
        Config config = ConfigManager.getInstance().config;

        CollectionController collectionController = CollectionController.InstanceHolder.INSTANCE;
        collectionController.config = config;

        // The snapshot pass is skipped while the static running flag is set; the flag stays set
        // for the length of the loop below.
        if (collectionController.isEnabled() && !SnapshotCollector.running) {
            SnapshotCollector.running = true;
            // The type list is built once and kept: every measurement type except EMPTY and DAILY
            // whose class is a SingleMeasurement.
            if (SnapshotCollector.types == null) {
                SnapshotCollector.types = new ArrayList<>();
                for (MeasurementType type : MeasurementType.values()) {
                    if (type != MeasurementType.EMPTY && type != MeasurementType.DAILY
                            && SingleMeasurement.class.isAssignableFrom(type.measurementClass)) {
                        SnapshotCollector.types.add(type);
                    }
                }
            }
            for (MeasurementType type : SnapshotCollector.types) {
                type.init();
                SingleMeasurement measurement = (SingleMeasurement) type.measurement;
                // A SQLiteException drops only this type's result; the loop goes on with the next
                // type.
                try {
                    ConnectionManager connectionManager = ConnectionManager.InstanceHolder.INSTANCE;
                    OperatorManager operatorManager = OperatorManager.InstanceHolder.INSTANCE;
                    operatorManager.attach(connectionManager);
                    MeasurementRecorder recorder = MeasurementRecorder.InstanceHolder.INSTANCE;
                    recorder.operatorManager = operatorManager;
                    MeasurementResult result = measurement.getResult();
                    Config recorderConfig = ConfigManager.InstanceHolder.INSTANCE.config;
                    recorder.record(type, measurement, result, MeasurementRecorder.Mode.STANDARD, recorderConfig);
                } catch (SQLiteException e) {
                    // skip this measurement type
                }
            }
            SnapshotCollector.running = false;
        }

        // When a daily check is due, daily collection runs on a new thread, so handleEvent does
        // not wait for it.
        if (DailyCheck.isDue(config)) {
            //Collect daily measurements
            ConnectionManager connectionManager = ConnectionManager.InstanceHolder.INSTANCE;
            OperatorManager operatorManager = OperatorManager.InstanceHolder.INSTANCE;
            operatorManager.attach(connectionManager);

            DailyCollector dailyHeartbeat = new DailyCollector(operatorManager, config);
            CollectionSettings.Options options = new CollectionSettings.Options();
            options.mode = MeasurementRecorder.Mode.DAILY;
            CollectionTask dailyHeartbeatUploader = new CollectionTask(dailyHeartbeat, options);

            Thread thread = new Thread(dailyHeartbeatUploader);
            thread.start();
        }

        /** if the event is an empty event, return here **/
        if (event == Event.EMPTY)
            return; //empty event, stop here


        /** TIME-BASED MEASUREMENTS: **/
        /**
         * decide if we should run the TIME-BASED measurement
         * or only output the routine's one shot event
         */
        if (TimeBasedTrigger.class.isAssignableFrom(event.triggerClass)) {
            // Time-based events take the duplicate check and registration path here; they are
            // excluded from the instruction loop further down.
            runTimeBasedMeasurement(event, routineName);
        }

        // First part of the refresh: re-read registered non-interrupted routines, unregister every
        // receiver-triggered event, then register the base events the database lists.
        if (event == Event.REFRESH_BASE_ROUTINES) { //stop tasks which should not continue
            //get the base, oneshot routines that should be running
            final List<String> notInterruptedRoutines = routineDatabase.getNotInterruptedNames();

            for (String routineScheduleNonInterrupted : notInterruptedRoutines) {
                if (routineStore.isRegisteredName(routineScheduleNonInterrupted)) {
                    routineDatabase.refresh(routineScheduleNonInterrupted);
                }
            }

            Set<Event> eventToRemove = new HashSet<>();
            for (Event allEvent : Event.values()) {
                // Events with no trigger class are left registered.
                boolean receiverTriggered = allEvent.triggerClass != null && ReceiverTrigger.class.isAssignableFrom(allEvent.triggerClass);
                if (receiverTriggered)
                    eventToRemove.add(allEvent);
            }

            for (Event receiverEvent : eventToRemove) {
                receiverEvent.unregister();
            }

            /*
             * Run base routines; from database, so we keep consistency
             */
            for (Event baseEvent : routineDatabase.getBaseEvents()) {
                baseEvent.register();
            }
        }

        // Whether the event changes continuous monitors is cached per event.
        Boolean affectsContinuous = this.affectsContinuousFlags.get(event);
        if (affectsContinuous == null) {
            affectsContinuous = routineDatabase.affectsContinuous(event);
            this.affectsContinuousFlags.put(event, affectsContinuous);
        }

        if (affectsContinuous) {

            RoutineDatabase.ChangeSet changes = routineDatabase.getChanges(event);

            boolean somethingToStop = changes.hasStop;
            boolean somethingToStart = changes.hasStart;


            // With something to stop, interrupted monitors stop, routines to stop are cancelled
            // and routines to start are scheduled; monitors to start are handled separately, so
            // one event can do both.
            if (somethingToStop) {
                startStopContinuousMonitors(routineDatabase, RoutineDatabase.Status.INTERRUPTED);
                for (Routine routine : routineDatabase.getRoutinesToStop()) {
                    routineStore.cancel(routine);
                }

                for (Routine routine : routineDatabase.getRoutinesToStart()) {
                    routineStore.schedule(routine);
                }

            }

            if (somethingToStart) {
                startStopContinuousMonitors(routineDatabase, RoutineDatabase.Status.NOT_INTERRUPTED);
            }
        }

        // Second part of the refresh: each registered scheduled event name is refreshed and run as
        // an event, so every name must match an Event constant or valueOf throws
        // IllegalArgumentException.
        if (event == Event.REFRESH_BASE_ROUTINES) {

            final List<String> routines = routineDatabase.getScheduledEventNames();
            //get the base, oneshot routines that should be running
            for (String routineScheduled : routines) {
                if (routineStore.isRegisteredName(routineScheduled)) {
                    routineDatabase.refresh(routineScheduled);
                    runEvent(Event.valueOf(routineScheduled));
                }
            }

            // Each periodic instruction goes through runTimeBasedMeasurement with its duplicate
            // check. A routine with several periodic instructions goes through once per
            // instruction.
            for (MeasurementInstruction instruction : RoutineDatabase.getInstance().getPeriodicInstructions()) {
                runTimeBasedMeasurement(Event.PERIODIC, instruction.name);
            }
        }


        // For non-time-based events, immediate routines get a delayed update and the event's
        // instructions run at once.
        if (!TimeBasedTrigger.class.isAssignableFrom(event.triggerClass)) //time-based events were handled above
        {
            Boolean hasImmediateRoutines = immediateRoutineFlags.get(event);
            if (hasImmediateRoutines == null) {
                hasImmediateRoutines = routineDatabase.hasImmediateRoutines(event);
                immediateRoutineFlags.put(event, hasImmediateRoutines);
            }

            if (hasImmediateRoutines) {
                final List<String> routinesImmediate = routineDatabase.getImmediateRoutines(event);

                // Each immediate routine is marked for this event before the delayed update is
                // scheduled.
                for (String invoke : routinesImmediate) {
                    routineDatabase.markEvent(invoke, event, false);
                }
                String log = "Number of measurements to run " + routinesImmediate.size();

                DelayedRoutineUpdate updateRunnable = new DelayedRoutineUpdate(this, routinesImmediate, event);
                //run it in a while
                ScheduledExecutorService scheduledThreadPoolExecutor = Executors.newSingleThreadScheduledExecutor();
                // DelayedRoutineUpdate runs two seconds later on its own single-thread executor,
                // so handleEvent returns without waiting for it.
                scheduledThreadPoolExecutor.schedule(updateRunnable, 2, TimeUnit.SECONDS);
                // The update still runs; the executor's thread then ends.
                scheduledThreadPoolExecutor.shutdown();

            }

            List<MeasurementInstruction> measurements = instructionsByEvent.get(event);
            if (measurements == null) {
                measurements = routineDatabase.getInstructionsForEvent(event);
                instructionsByEvent.put(event, measurements);
            }

            // Same settings read as in runTimeBasedMeasurement, with the same defaults.
            int duplicationMethod = 0;
            long duplicationThresholdMs = 10 * 60 * 1000;

            JSONObject jo = configuration.config.settings.json;
            try {
                duplicationMethod = jo.getInt("duplicate_check_method");
            } catch (Exception e) {


            }

            jo = configuration.config.settings.json;
            try {
                duplicationThresholdMs = jo.getLong("duplicate_threshold_ms");
            } catch (Exception e) {


            }

            for (MeasurementInstruction instruction : measurements) {
                // The instruction objects are cached and reused across calls, so time is reset to
                // -1 on every call before each run.
                instruction.time = -1;
                runMeasurement(instruction, duplicationMethod, duplicationThresholdMs);
            }

        }

        /**
         * run routines for each event
         */
        runEvent(event);

    }

    @Override
    public void stopRoutine(String routineName) {

        // Cancels every registration of the routine before deleting its rows, then drops its
        // cached instructions.
        for (Routine routine : routineDatabase.getRoutines(routineName)) {
            routineStore.cancel(routine);
        }
        routineDatabase.deleteRoutine(routineName);
        cachedMeasurements.remove(routineName);
        // Any event's cached lists may hold this routine, so the whole maps are cleared.
        routinesByEvent.clear();
        instructionsByEvent.clear();
    }

    /**
     * {@link RoutineService#stopRoutines(List)}
     *
     * @param routineNameList of routines to remove
     */
    @Override
    public void stopRoutines(List<String> routineNameList) {
        // Stops each name in order through stopRoutine.
        for (String routineName : routineNameList) {
            stopRoutine(routineName);
        }
    }

    /**
     * {@link RoutineService#cancelAllScheduled()}
     */
    @Override
    public void cancelAllScheduled() {
        // Below Android O the method does nothing; exceptions from JobScheduler.cancelAll are
        // swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final JobScheduler jobScheduler = AppContext.context.getSystemService(JobScheduler.class);
            if (jobScheduler != null) {
                try {
                    jobScheduler.cancelAll();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void removeRoutine(RoutineDefinition routineToStop) {
        // Deletion is followed by a full clearCaches, which also wipes the method-1 run history.
        routineDatabase.delete(routineToStop);
        clearCaches();
    }

    /**
     * Runs one instruction unless method 1 finds it ran too recently; any other method value runs
     * it unconditionally here.
     */
    public void runMeasurement(MeasurementInstruction instruction, int duplicationMethod, long duplicationThresholdMs) {

        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("run() called with: instruction = [");
        logBuilder.append(instruction);
        logBuilder.append("]");
        logBuilder.append(" From thread: ").append(Thread.currentThread().getId());
        logBuilder.append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]");
        String log = logBuilder.toString();


        // Null instructions or instructions without a measurement are skipped before any duplicate
        // bookkeeping.
        if (instruction == null || instruction.measurement == null) {
            String log2 = "Will not run instruction = [" + instruction + "] ==> Invalid instruction";
            return;
        }

        boolean shouldRun = true;

        if (duplicationMethod == 1) {

            long currentTime = System.currentTimeMillis();

            String routineName = instruction.name;
            long interruptionThresholdMs = 0;

            /**
             * check if we should wait more time before running the routine based on general duplicate check settings,
             * or if we should run it faster
             */
            long routineInterval = 0;
            {
                // Uses the interval of the first IntervalRoutine with this name; with none, the
                // interval stays 0 and so does the threshold.
                for (Routine currentRoutine : routineDatabase.getRoutines(routineName)) {
                    if (currentRoutine instanceof IntervalRoutine) {
                        routineInterval = ((IntervalRoutine) currentRoutine).interval;
                        break;
                    }
                }
            }


            if (isLongRunning(routineInterval))
                interruptionThresholdMs = duplicationThresholdMs;

            // Example: interval 900000, threshold 600000, last run recorded 120000 ms ago gives
            // 120000 < 600000, so it is skipped and the older time is kept; with a zero threshold
            // the check is never true unless the clock went backwards.
            final Long lastRunMillis = lastRunTimes.get(routineName);
            if (lastRunMillis != null && isWithinThreshold(currentTime, interruptionThresholdMs, lastRunMillis)) {
                String warning = new StringBuilder("Routine = ").append("[").append(instruction.name).append(" with threshold = [").append(duplicationThresholdMs).append("] ==> not reached").toString();
                shouldRun = false;
            } else {
                // The time is recorded only when the instruction is allowed to run, so skipped
                // attempts do not push the next window back.
                lastRunTimes.put(routineName, currentTime);
            }
        }

        if (shouldRun) {
            runInstruction(instruction);
        } else {
            String log2 = "Will not run instruction = [" + instruction + "] ==> threshold not reached";
        }
    }


    @Override
    public void setMode(int mode) {
        // Mode handling is delegated entirely to ModeController's shared instance.
        ModeController.InstanceHolder.INSTANCE.setMode(mode);
    }


    /**
     * Longer than one minute, i.e. 60000 ms; exactly 60000 is not long-running.
     */
    public boolean isLongRunning(long routineInterval) {
        return routineInterval > (60 * 1000);
    }

    /**
     * Strictly less-than: a run exactly interruptionThresholdMs after the last one is allowed.
     */
    public final boolean isWithinThreshold(long currentTime, long interruptionThresholdMs, long lastRunMillis) {
        return currentTime - lastRunMillis < interruptionThresholdMs;
    }
}
