package app.config;

/**
 * Raw resource identifiers.
 */
public final class TaskResources {

    /**
     * Resource identifier of the task configuration.
     */
    public static final int task_config = 2131689474;
}
