package formatting

/** Time left, as the live session's timer shows it: "12min 5sec", "45sec". */
object TimeFormatter {
    fun format(millis: Long): String {
        val seconds = (millis.coerceAtLeast(0L) + 999) / 1000
        return if (seconds >= 60) "${seconds / 60}min ${seconds % 60}sec" else "${seconds}sec"
    }
}
