package events

/** Posted on the Application's events when the host has ended live session [sessionId]. */
class LiveSessionEndedEvent(val sessionId: Int)
