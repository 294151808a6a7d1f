/*
 * Three priority levels, declared from lowest to highest.
 */
package scheduling.model

enum class Priority {
    LOW,
    MEDIUM,
    HIGH
}
