package app.config;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Raw resource identifiers.
 */
public final class TaskResources {

    /**
     * Resource identifier of the task configuration.
     */
    public static final int task_config = R.raw.task_config;
}
