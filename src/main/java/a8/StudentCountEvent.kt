package a8

/**
 * Posted on the live event stream with the number of students in a live session.
 */
class StudentCountEvent(val type: Int, val count: Int)
