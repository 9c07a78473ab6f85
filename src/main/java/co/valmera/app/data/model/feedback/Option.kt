/*
 * Describes one answer choice of a feedback question, read from JSON and parcelled along with its
 * question. Because the selection flag sits outside the constructor, an Option rebuilt from a
 * parcel always comes back unselected.
 */
package co.valmera.app.data.model.feedback

import android.os.Parcelable

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class Option(
    @field:SerializedName("childQuestionId") val childQuestionId: Int?,
    @field:SerializedName("id") val id: Int,
    @field:SerializedName("name") val name: String,
    @field:SerializedName("responseText") val responseText: String,
    @field:SerializedName("deeplink") val deeplinkModel: DeeplinkModel?
) : Parcelable {

    // UI selection state; not part of the parcel or equality
    var isSelected : Boolean = false
}
