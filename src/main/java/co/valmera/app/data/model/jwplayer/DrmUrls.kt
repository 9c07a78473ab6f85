/*
 * Gson-mapped holder for an asset's DRM license and manifest URLs; each field stays null when its
 * key is missing from the JSON.
 */
package co.valmera.app.data.model.jwplayer

import com.google.gson.annotations.SerializedName

class DrmUrls {
    @SerializedName("assetId")
    var assetId: String? = null

    @SerializedName("licenseUrl")
    var licenseUrl: String? = null

    @SerializedName("manifestUrl")
    var manifestUrl: String? = null
}
