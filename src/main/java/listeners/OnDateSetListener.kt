package listeners

/**
 * A date picked in a DatePickerFragment (month counts from 0, as in java.util.Calendar).
 */
fun interface OnDateSetListener {
    fun onDateSet(year: Int, month: Int, day: Int)
}
