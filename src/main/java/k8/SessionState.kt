package k8

/**
 * A participant of a live video session as the live video service reports it.
 */
class SessionState
