/*
 * Persists routine definitions in a SQLite table and answers the runner's queries: which routines
 * an event runs or stops, which run on an interval, and what instructions they carry. getInstance
 * must be called first, since it opens the static database that every other method uses. One
 * routine can span several rows, so status, refresh and delete by name touch all of them.
 * getChanges flips statuses and keeps the affected routines in fields, which getRoutinesToStop and
 * getRoutinesToStart read afterwards.
 */
package app.routine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.AppContext;
import app.measurement.MeasurementType;
import app.measurement.base.ContinuousMeasurement;
import app.schedule.EventRegistry.Event;
import app.schedule.IntervalRoutine;
import app.schedule.Routine;
import measurement.MeasurementInstruction;
import measurement.api.Measurement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The routines table: one row per routine and event, with the measurement it runs, its interval
 * (0 for none), the event that interrupts it, its status, whether its event is marked and when it
 * last ran.
 */
public class RoutineDatabase {
    public static RoutineDatabase instance;
    public static SQLiteDatabase database;
    /**
     * Overwritten by each getChanges call, so they hold the routines of the last event only.
     */
    public List<Routine> routinesToStop = new ArrayList<>();
    public List<Routine> routinesToStart = new ArrayList<>();

    public enum Status {
        NOT_INTERRUPTED,
        INTERRUPTED
    }

    public enum Column {
        NAME("TEXT"),
        EVENT("TEXT"),
        MEASUREMENT("TEXT"),
        INTERVAL("INTEGER"),
        STOP_EVENT("TEXT"),
        STATUS("TEXT"),
        MARKED("INTEGER"),
        LAST_RUN("INTEGER");

        public final String type;

        Column(String type) {
            this.type = type;
        }
    }

    /**
     * What an event changes in the continuous routines.
     */
    public static class ChangeSet {
        public boolean hasStop;
        public boolean hasStart;
    }

    public static synchronized RoutineDatabase getInstance() {
        // If either static field has been cleared, the next call builds both again and opens a new
        // writable database.
        if (instance == null || database == null) {
            instance = new RoutineDatabase();
            database = new Helper(AppContext.context).getWritableDatabase();
        }
        return instance;
    }

    public static class Helper extends SQLiteOpenHelper {
        public Helper(Context context) {
            super(context, "routines", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names and types come from the enum in declaration order, after _id. onCreate
            // runs only when the database is first created, so a changed enum does not alter an
            // existing table.
            StringBuilder sql = new StringBuilder("create table routines (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Column column : Column.values()) {
                sql.append(", ").append(column.name()).append(' ').append(column.type);
            }
            db.execSQL(sql.append(")").toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public void insert(RoutineDefinition definition) {
        ContentValues values = new ContentValues();
        values.put(Column.NAME.name(), definition.name);
        values.put(Column.EVENT.name(), definition.event.name());
        values.put(Column.MEASUREMENT.name(), definition.measurement.name());
        values.put(Column.INTERVAL.name(), definition.interval);
        // A routine without a stop event stores null, which no STOP_EVENT = ? query matches.
        values.put(Column.STOP_EVENT.name(), definition.stopEvent == null ? null : definition.stopEvent.name());
        // New rows start NOT_INTERRUPTED and unmarked, and LAST_RUN is not put, so it stays null
        // until setLastRun.
        values.put(Column.STATUS.name(), Status.NOT_INTERRUPTED.name());
        values.put(Column.MARKED.name(), 0);
        database.insert("routines", null, values);
    }

    /**
     * Stores the routines the settings define ("routines": name, event, measurement, interval_ms,
     * stop_event), unless routines are stored already.
     */
    public void insertDefaults(JSONArray routines) throws JSONException {
        // Any existing row skips the whole array, so defaults are seeded once and later changes to
        // them are not merged.
        if (routines == null || DatabaseUtils.queryNumEntries(database, "routines") > 0) {
            return;
        }
        for (int i = 0; i < routines.length(); i++) {
            JSONObject routine = routines.getJSONObject(i);
            // optString gives "" for a missing key, which maps to no stop event; optLong gives 0,
            // which means no interval.
            String stopEvent = routine.optString("stop_event");
            // A missing name, event or measurement throws JSONException, and an unknown enum name
            // throws IllegalArgumentException, leaving the earlier entries of the array stored.
            insert(new RoutineDefinition(routine.getString("name"), Event.valueOf(routine.getString("event")),
                    MeasurementType.valueOf(routine.getString("measurement")), routine.optLong("interval_ms"),
                    stopEvent.isEmpty() ? null : Event.valueOf(stopEvent)));
        }
    }

    public void delete(RoutineDefinition definition) {
        // Removes every row with that routine name, whatever its event.
        deleteRoutine(definition.name);
    }

    public void deleteRoutine(String routineName) {
        database.delete("routines", "NAME = ?", new String[]{routineName});
    }

    public void deleteAll() {
        database.delete("routines", null, null);
    }

    public void setLastRun(String routineName, long time) {
        ContentValues values = new ContentValues();
        values.put(Column.LAST_RUN.name(), time);
        // Updates all rows of the routine, one per event.
        database.update("routines", values, "NAME = ?", new String[]{routineName});
    }

    public void markEvent(String routineName, Event event, boolean marked) {
        ContentValues values = new ContentValues();
        values.put(Column.MARKED.name(), marked ? 1 : 0);
        // Sets or clears the mark on that one event's row, whereas refresh clears every event of
        // the routine.
        database.update("routines", values, "NAME = ? AND EVENT = ?", new String[]{routineName, event.name()});
    }

    /**
     * Unmarks the routine, so that its events are registered again.
     */
    public void refresh(String routineName) {
        ContentValues values = new ContentValues();
        values.put(Column.MARKED.name(), 0);
        database.update("routines", values, "NAME = ?", new String[]{routineName});
    }

    public long getInterval(String routineName) {
        // An aggregate without GROUP BY always gives one row, so moveToFirst succeeds even for an
        // unknown name. The largest interval across the routine's event rows wins.
        try (Cursor cursor = database.rawQuery("select max(INTERVAL) from routines where NAME = ?", new String[]{routineName})) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }

    public List<String> strings(String sql, String... args) {
        // Duplicates collapse in first-seen order: rows a, b, a give [a, b].
        Set<String> values = new LinkedHashSet<>();
        try (Cursor cursor = database.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return new ArrayList<>(values);
    }

    public List<Event> events(String sql, String... args) {
        List<Event> events = new ArrayList<>();
        for (String name : strings(sql, args)) {
            // A stored name that is no Event constant throws IllegalArgumentException.
            events.add(Event.valueOf(name));
        }
        return events;
    }

    public List<Routine> routines(String where, String... args) {
        List<Routine> routines = new ArrayList<>();
        // Only args are bound; the where text is placed into the SQL as written.
        try (Cursor cursor = database.rawQuery("select NAME, EVENT, INTERVAL from routines where " + where, args)) {
            while (cursor.moveToNext()) {
                Event event = Event.valueOf(cursor.getString(1));
                // An interval above 0 yields an IntervalRoutine and 0 yields a plain Routine; for
                // example, interval 60000 for routine x on event E gives IntervalRoutine(x, E,
                // 60000).
                routines.add(cursor.getLong(2) > 0 ? new IntervalRoutine(cursor.getString(0), event, cursor.getLong(2))
                        : new Routine(cursor.getString(0), event));
            }
        }
        return routines;
    }

    /**
     * Only the instructions whose measurement is continuous, when continuousOnly is set.
     */
    public List<MeasurementInstruction> instructions(boolean continuousOnly, String where, String... args) {
        List<MeasurementInstruction> instructions = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("select NAME, MEASUREMENT from routines where " + where, args)) {
            while (cursor.moveToNext()) {
                MeasurementType type = MeasurementType.valueOf(cursor.getString(1));
                // init creates the type's shared measurement on first use, so reading rows can
                // build measurements by reflection.
                type.init();
                // With continuousOnly, a row is kept only when its type's shared instance is a
                // ContinuousMeasurement; EMPTY, whose measurement stays null, never passes.
                if (!continuousOnly || type.measurement instanceof ContinuousMeasurement) {
                    // A type whose measurement is no Measurement (the video test) gives an
                    // instruction without one, which the runner skips.
                    Measurement measurement = type.measurement instanceof Measurement ? (Measurement) type.measurement : null;
                    instructions.add(new MeasurementInstruction(cursor.getString(0), measurement, true));
                }
            }
        }
        return instructions;
    }

    public List<Routine> getRoutines(String routineName) {
        return routines("NAME = ?", routineName);
    }

    public List<Routine> getRoutinesForEvent(Event event) {
        return routines("EVENT = ?", event.name());
    }

    public List<String> getRoutineNames(String eventName) {
        return strings("select NAME from routines where EVENT = ?", eventName);
    }

    public List<Event> getEventsForRoutine(String routineName) {
        return events("select EVENT from routines where NAME = ?", routineName);
    }

    public List<MeasurementInstruction> getInstructions(String routineName) {
        return instructions(false, "NAME = ?", routineName);
    }

    public List<MeasurementInstruction> getInstructionsForEvent(Event event) {
        return instructions(false, "EVENT = ?", event.name());
    }

    public List<MeasurementInstruction> getPeriodicInstructions() {
        return instructions(false, "INTERVAL > 0");
    }

    /**
     * The continuous instructions of the routines whose names start with the prefix.
     */
    public List<MeasurementInstruction> findInstructions(String namePrefix) {
        // LIKE treats % and _ inside the prefix as wildcards too, and by default SQLite matches
        // ASCII letters case-insensitively.
        return instructions(true, "NAME LIKE ?", namePrefix + "%");
    }

    public List<MeasurementInstruction> getContinuousInstructions(Status status) {
        return instructions(true, "STATUS = ?", status.name());
    }

    public List<String> getNotInterruptedNames() {
        return strings("select NAME from routines where STATUS = ?", Status.NOT_INTERRUPTED.name());
    }

    public List<Event> getBaseEvents() {
        // Every event of a not-interrupted routine, with duplicates across routines listed once.
        return events("select EVENT from routines where STATUS = ?", Status.NOT_INTERRUPTED.name());
    }

    /**
     * The time-based events that routines run on.
     */
    public List<String> getScheduledEventNames() {
        // Each of the two event names appears at most once, and only if some routine uses it.
        return strings("select EVENT from routines where EVENT in (?, ?)", Event.PERIODIC.name(), Event.ONE_SHOT.name());
    }

    public boolean hasImmediateRoutines(Event event) {
        return !getImmediateRoutines(event).isEmpty();
    }

    /**
     * The routines an event runs at once: those without an interval.
     */
    public List<String> getImmediateRoutines(Event event) {
        // Rows with a positive interval are excluded, and so is a null interval, which does not
        // compare equal to 0.
        return strings("select NAME from routines where EVENT = ? and INTERVAL = 0", event.name());
    }

    public boolean affectsContinuous(Event event) {
        // True when any routine runs on the event or is stopped by it, whatever its measurement.
        return !strings("select NAME from routines where EVENT = ? or STOP_EVENT = ?", event.name(), event.name()).isEmpty();
    }

    /**
     * The event interrupts the routines that it stops and resumes the interrupted ones that it
     * runs; the routines are kept for getRoutinesToStop and getRoutinesToStart.
     */
    public ChangeSet getChanges(Event event) {
        // For routine r with EVENT E1 and STOP_EVENT E2, E2 moves a running r to INTERRUPTED and
        // sets hasStop. A later E1 then finds r INTERRUPTED, resumes it and sets hasStart.
        ChangeSet changes = new ChangeSet();
        // Both lists are read before any status changes, so a routine interrupted here is not also
        // resumed by the same event.
        routinesToStop = routines("STOP_EVENT = ? and STATUS = ?", event.name(), Status.NOT_INTERRUPTED.name());
        routinesToStart = routines("EVENT = ? and STATUS = ?", event.name(), Status.INTERRUPTED.name());
        changes.hasStop = !routinesToStop.isEmpty();
        changes.hasStart = !routinesToStart.isEmpty();
        setStatus(routinesToStop, Status.INTERRUPTED);
        setStatus(routinesToStart, Status.NOT_INTERRUPTED);
        return changes;
    }

    public void setStatus(List<Routine> routines, Status status) {
        ContentValues values = new ContentValues();
        values.put(Column.STATUS.name(), status.name());
        for (Routine routine : routines) {
            // Updates by name, so every event row of the routine takes the new status.
            database.update("routines", values, "NAME = ?", new String[]{routine.name});
        }
    }

    public List<Routine> getRoutinesToStop() {
        return routinesToStop;
    }

    public List<Routine> getRoutinesToStart() {
        return routinesToStart;
    }
}
