package co.valmera.app.data.model.bundlerecommendation

import ls.c_2

/**
 * Both properties are nullable and have no defaults.
 */
data class Likes(
    @c_2("icon")
    val icon: String?,
    @c_2("value")
    val value: Int?
)
