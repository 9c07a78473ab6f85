/*
 * Holds UTM campaign fields plus anid in one Java-serializable object, with every field defaulting
 * to empty.
 */
package co.valmera.app.data.model.utm

import java.io.Serializable

class UtmModel(
    var utm_source: String = "",
    var utm_medium: String = "",
    var utm_campaign: String = "",
    var utm_term: String = "",
    var utm_content: String = "",
    var anid: String? = ""

) : Serializable {}
