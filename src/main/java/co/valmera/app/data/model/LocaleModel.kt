package co.valmera.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the language, languageCode and countryCode JSON keys onto these three mutable string
 * fields.
 */
data class LocaleModel(
    @SerializedName("language")
    var language: String,
    @SerializedName("languageCode")
    var languageCode: String,
    @SerializedName("countryCode")
    var countryCode: String
)
