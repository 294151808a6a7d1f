/*
 * Names every kind of job the factory can build; the shown jobs use these constant names as their
 * job names.
 */
package app.job

enum class JobType {
    UPDATE_CONFIG,
    CORE,
    DOWNLOAD_SPEED,
    UPLOAD_SPEED,
    LATENCY,
    SEND_RESULTS,
    VALID_LOCATION,
    UDP,
    VIDEO;
}
