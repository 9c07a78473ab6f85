package models

/**
 * Posted on the live event stream once a live session's playback has started.
 */
class PlaybackStartedEvent
