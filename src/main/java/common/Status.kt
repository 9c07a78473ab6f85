package common

/**
 * The state of a request a screen observes: running, done, or failed.
 * Some screens import it as Status2 or ResourceStatus.
 */
enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
