/*
 * Wraps the shareabilityData key of the create-homework response, leaving it null when the key is
 * absent.
 */
package co.valmera.app.data.model.homework

import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class HomeWorkResponseData(
    @Expose
    @SerializedName("shareabilityData")
    var shareabilityData: AppSharingData? = null
)
