/*
 * Three states of a task: succeeded, still running or failed.
 */
package at.orf.android.util

enum class Status {
    SUCCESS,
    RUNNING,
    FAILED
}
