package co.valmera.app.data.model.hms.responseModel

/**
 * How many students a hybrid session has.
 */
data class StudentCountData(
    val count: Int? = null
)
