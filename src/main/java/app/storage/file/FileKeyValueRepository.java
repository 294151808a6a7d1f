/*
 * Keeps values in a caller-supplied map and mirrors the whole map to one JSON file. The
 * constructor loads that file if it exists, storing every value as its string form, or else
 * creates the directory and an empty file. Each put updates the map, serializes the full map to
 * JSON under the map's lock, and hands the text to the executor, which overwrites the file.
 * Getters read only the map and parse the stored text back to the asked type.
 */
package app.storage.file;

import app.device.SdkLog;
import app.logging.listener.SdkListener;
import app.storage.api.KeyValueRepository;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File based {@link KeyValueRepository} implementation persisting simple JSON documents.
 * <p>
 * The repository caches values in memory and writes them to disk asynchronously.
 * </p>
 */
public class FileKeyValueRepository implements KeyValueRepository{

    /**
     * Runs every file write; which snapshot ends up in the file depends on the order this executor
     * runs them.
     */
    public final Executor executor;
    public SdkListener listener;
    public final File directory;
    public final File file;
    /**
     * Serves as both cache and lock object; every put, get and load synchronizes on it.
     */
    public final Map<String, Object> values;

    public FileKeyValueRepository(File directory, String fileName, Map<String, Object> values, Executor executor) {
        this.directory = directory;
        this.values = values;

        this.file = new File(directory, fileName);

        this.executor = executor;

        if(file.exists()) {
            String json = null;
            try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {

                // Sizes the buffer by available() and fills it with one read; bytes are decoded
                // with the platform default charset.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                json = new String(buffer);

            } catch (IOException e) {
                SdkLog.error(LOG_TAG, e, "Error reading JSON data from disk");
                if (listener != null) {
                    listener.report("Error reading JSON data from disk : " + e.toString());
                }
                // A null json makes loadFromJson return at once, so the map keeps the entries the
                // caller passed in.
                json = null;
            }

            loadFromJson(json);
        } else {
            // The boolean results are ignored; the new file is empty, which loadFromJson skips on
            // a later start.
            try {
                //noinspection ResultOfMethodCallIgnored
                directory.mkdirs();

                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();

            } catch (IOException e) {
                SdkLog.error(LOG_TAG, e, "Unable to create key value repository file");
                if (listener != null) {
                    listener.report("Unable to create key value repository file : " + e.toString());
                }
            }
        }
    }

    public void setListener(SdkListener listener) {
        this.listener = listener;
    }

    /**
     * The map changes even if toJson returns null; then no write is queued and the file lags
     * behind memory.
     */
    public void putString(String key, String value) {
        synchronized(values) {
            values.put(key, value);
            String json = toJson();

            if(json != null)
                writeFile(file, json);
        }
    }

    /**
     * Returns the stored value's text, so putLong(k, 42) reads back as "42"; a null or absent
     * entry gives the default.
     */
    public String getString(String key, String defaultValue) {
        synchronized (values) {
            if(values.get(key) != null)
                return values.get(key).toString();
            else
                return defaultValue;
        }
    }

    public void putLong(String key, long value) {
        synchronized (values) {
            values.put(key, value);
            String json = toJson();

            if(json != null)
                writeFile(file, json);
        }
    }

    /**
     * Parses the text form, so a Long 42 or a "42" loaded from disk both give 42; non-numeric text
     * throws NumberFormatException.
     */
    public long getLong(String key, long defaultValue) {
        synchronized (values) {
            if(values.get(key) != null)
                return Long.parseLong(values.get(key).toString());
            else
                return defaultValue;
        }
    }

    public void putBoolean(String key, boolean value) {
        synchronized (values) {
            values.put(key, value);
            String json = toJson();

            if(json != null)
                writeFile(file, json);
        }
    }

    /**
     * Boolean.parseBoolean yields true only for "true" ignoring case; any other stored text reads
     * as false, not the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        synchronized (values) {
            if(values.get(key) != null)
                return Boolean.parseBoolean(values.get(key).toString());
            else
                return defaultValue;
        }
    }

    public final void writeFile(final File file, final String json) {
        executor.execute(() -> {
            // FileOutputStream truncates the file, so each write replaces the whole document; text
            // is encoded with the platform default charset.
            try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
                os.write(json.getBytes());
                os.flush();
            } catch (IOException e) {
                SdkLog.error(LOG_TAG, e, "Error writing JSON data to disk");
                if (listener != null) {
                    listener.report("Error writing JSON data to disk : " + e.toString());
                }
            }
        });
    }

    public final void loadFromJson(String json) {
        // Blank input, such as the freshly created empty file, leaves the map unchanged.
        if(json == null || json.trim().equals(""))
            return;

        synchronized(values) {
            try {

                JSONObject jsonObject = new JSONObject(json);

                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values are stored as text: 42 becomes "42", true becomes "true", a nested
                    // object its JSON text.
                    values.put(key,jsonObject.get(key).toString());
                }

            } catch (JSONException e) {
                SdkLog.error(LOG_TAG, e, "Error initialising memory storage");
                if (listener != null) {
                    listener.report("Error initialising memory storage : " + e.toString());
                }
            }
        }
    }

    /**
     * Not synchronized itself; put methods call it while holding the lock on values, so other puts
     * and loads cannot change the map mid-iteration.
     */
    public final String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            for(Map.Entry<String, Object> entry : values.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }

            return jsonObject.toString();
        } catch(JSONException e) {
            SdkLog.error(LOG_TAG, e, "Error converting memory storage to JSON");
            if (listener != null) {
                listener.report("Error converting memory storage to JSON : " + e.toString());
            }
        }

        return null;
    }

    private static final String LOG_TAG = "KeyValueRepositoryImpl";
}
