package handraise

/**
 * State of a raised hand in a live session.
 */
enum class HandRaiseRequestType {
    HR_NONE
}
