package co.valmera.app.data.model.bundlerecommendation

import ls.c_2

/**
 * All four properties are nullable and have no defaults.
 */
data class Label(
    @c_2("value")
    val value: Int?,
    @c_2("text")
    val text: String?,
    @c_2("bgColor")
    val bgColor: String?,
    @c_2("color")
    val color: String?
)
