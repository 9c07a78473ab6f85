package co.valmera.app.data.model.hms.responseModel

/**
 * How many students a hybrid session has.
 */
data class StudentCountData(
    val count: Int? = null
) {
    /** The students in the room (none when the count is missing). */
    val activeStudents: Int get() = count ?: 0
}
