package events

/** Posted on the primary event bus when a live class is scheduled or deleted, so lists of live classes reload. */
class LiveClassEvent
