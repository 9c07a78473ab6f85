/*
 * Holds the "shareabilityData" JSON object of an add-resource response as AppSharingData, which
 * stays null until assigned.
 */
package co.valmera.app.data.model.resources

import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AddResourceResponseData(
    @Expose
    @SerializedName("shareabilityData")
    var shareabilityData: AppSharingData? = null
)
