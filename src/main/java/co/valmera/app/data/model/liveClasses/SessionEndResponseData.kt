/*
 * Holds the sharing data returned when a session ends, read from JSON by Gson and Parcelable for
 * passing between screens.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Gson maps the JSON key shareabilityData onto shareabilityDialog.
 */
@Parcelize
data class SessionEndResponseData(
        @Expose
        @SerializedName("shareabilityData")
        val shareabilityDialog: AppSharingData?
):Parcelable
