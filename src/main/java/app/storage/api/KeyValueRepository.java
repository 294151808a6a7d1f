/*
 * Declares put and get pairs for string, long and boolean values by key; each getter takes a
 * default value.
 */
package app.storage.api;

/**
 * Key value persistence abstraction.
 */
public interface KeyValueRepository {
    void putString(String key, String value);

    String getString(String key, String defaultValue);

    void putLong(String key, long value);

    long getLong(String key, long defaultValue);

    void putBoolean(String key, boolean value);

    boolean getBoolean(String key, boolean defaultValue);
}
