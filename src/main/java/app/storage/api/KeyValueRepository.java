package app.storage.api;

/**
 * Key value persistence abstraction.
 */
public interface KeyValueRepository {
}
