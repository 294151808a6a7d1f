/*
 * Schedules routines on the alarm service, one alarm per routine name. start sets the alarm with a
 * broadcast PendingIntent that targets this receiver's own class and carries the name. onReceive
 * passes getEvent() and that name to the DataCollectionService runner. routineNames records which
 * names have an alarm, so start skips names already set. cancel and stop clear alarms by
 * rebuilding the same PendingIntent.
 */
package app.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.AppContext;
import app.schedule.EventRegistry.Event;
import sdk.measurement.core.service.DataCollectionService;

import java.util.HashSet;
import java.util.Set;

/**
 * A receiver fired by an alarm: each started routine gets its own alarm, which fires the trigger's
 * event for that routine. stop() cancels every alarm it set.
 */
public abstract class TimeBasedTrigger extends ReceiverTrigger {
    public static final String EXTRA_ROUTINE = "routine";
    public final Set<String> routineNames = new HashSet<>();

    public abstract Event getEvent();

    /**
     * The same name gives the same request code and target class, so the PendingIntent matches the
     * one the alarm holds, which is how cancel finds it; FLAG_UPDATE_CURRENT refreshes the extra.
     */
    public PendingIntent alarmIntent(String routineName) {
        Intent intent = new Intent(AppContext.context, getClass()).putExtra(EXTRA_ROUTINE, routineName);
        return PendingIntent.getBroadcast(AppContext.context, routineName.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public AlarmManager alarmManager() {
        return (AlarmManager) AppContext.context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * A routine already started keeps its alarm, so that the runs of other routines do not put it
     * off.
     */
    @Override
    public void start(Routine routine) {
        if (!routineNames.add(routine.name)) {
            return;
        }
        long interval = routine instanceof IntervalRoutine ? ((IntervalRoutine) routine).interval : 0L;
        // With an interval of 60000 the first run comes one minute from now and then every minute;
        // 0, or a plain Routine, fires once, as soon as possible.
        if (interval > 0) {
            alarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                    interval, alarmIntent(routine.name));
        } else {
            alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), alarmIntent(routine.name));
        }
    }

    public void cancel(Routine routine) {
        routineNames.remove(routine.name);
        alarmManager().cancel(alarmIntent(routine.name));
    }

    @Override
    public void stop() {
        for (String name : new HashSet<>(routineNames)) {
            alarmManager().cancel(alarmIntent(name));
        }
        routineNames.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The name is null if the intent lacks EXTRA_ROUTINE.
        DataCollectionService.getRunner(context).handleEvent(getEvent(), intent.getStringExtra(EXTRA_ROUTINE));
    }
}
