package events

/**
 * Posted on the live event stream when the tutor turns their video off.
 */
class TutorVideoDisabledEvent
