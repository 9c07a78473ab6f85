package co.valmera.app.data.model.hms.responseModel

import gson.SerializedName

/**
 * The payload arrives under "data" as a plain string, not as an object.
 */
data class HmsStreamUrlResponse(@SerializedName("data") val data: String)
