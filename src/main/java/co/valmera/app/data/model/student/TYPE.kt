/*
 * Roles or list kinds, each carrying its own name as a string.
 */
package co.valmera.app.data.model.student

enum class TYPE(var type: String) {
    TUTOR("TUTOR"),
    PARENT("PARENT"),
    FACULTY("FACULTY"),
    REVIEWLIST("REVIEWLIST"),
    STUDENT("STUDENT")
}
