/*
 * Holds one feedback question read from JSON by Gson and passed between Android components as a
 * Parcelable, together with its answer options.
 */
package co.valmera.app.data.model.feedback

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class CustomerFeedbackModel(
    @field:SerializedName("heading") val heading: String,
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("isMultiselect") val isMultiselect: Int,
    @field:SerializedName("options") val options: List<Option>?,
    @field:SerializedName("subHeading") val subHeading: String,
    @field:SerializedName("type") val type: String,
) : Parcelable
