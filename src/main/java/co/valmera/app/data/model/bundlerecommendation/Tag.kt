package co.valmera.app.data.model.bundlerecommendation

import ls.c_2

/**
 * Every field is nullable and has no default, so each one must be passed when building a Tag by
 * hand.
 */
data class Tag(
    @c_2("value") val value: Int?,
    @c_2("text") val text: String?,
    @c_2("bgColor") val bgColor: String?,
    @c_2("iconUrl") val iconUrl: String?,
    @c_2("color") val color:String?,
    @c_2("bgTriangleColor") val bgTriangleColor :String?
)
