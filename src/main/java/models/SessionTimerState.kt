package models

/** What the live session's countdown posts: a second gone by, or the time being up. */
sealed class SessionTimerState {
    class Tick(val millisUntilFinished: Long, val elapsedMillis: Long) : SessionTimerState()

    object Finished : SessionTimerState()
}
