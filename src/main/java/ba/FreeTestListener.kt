package ba

/** What the free test's time and attempts sheets hand back to ImportTestTimelineActivity (times in epoch seconds). */
interface FreeTestListener {
    fun onStartTimeSet(startTime: String, epochTime: Long)

    fun onEndTimeSet(endTime: String, epochTime: Long)

    fun onAttemptsSet(attemptsText: String)
}
