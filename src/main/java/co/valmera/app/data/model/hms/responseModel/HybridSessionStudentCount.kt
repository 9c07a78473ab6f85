/*
 * Maps a student-count response by property names, since no keys are annotated, with data holding
 * the count payload.
 */
package co.valmera.app.data.model.hms.responseModel

data class HybridSessionStudentCount(
    val `data`: StudentCountData,
    val message: String,
    val status: String
)
