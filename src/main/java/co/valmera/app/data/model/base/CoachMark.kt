/*
 * Immutable coach-mark record in which every field is nullable and defaults to null.
 */
package co.valmera.app.data.model.base

data class CoachMark(
    val coachMarkId: String? = null,
    val coachMarkText: String? = null,
    val ctaText: String? = null,
    val visibilityCount: Int? = null,
)
