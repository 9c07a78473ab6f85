package rtc

/** An error of the live session's room: its code, what it says, and whether the room is lost. */
class RtcErrorModel(val code: Int, val description: String?, private val fatal: Boolean) {
    fun isFatal() = fatal
}
