/*
 * Wraps a response whose "data" value is read as a plain string, not an object.
 */
package co.valmera.app.data.model.hms.responseModel

import com.google.gson.annotations.SerializedName

data class HmsStreamUrlResponse(@SerializedName("data") val data: String)
