/*
 * Parcelable response wrapping a required Data value; parcelling carries data, not the base
 * response fields.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import co.valmera.app.data.model.base.BaseResponseModel

@Parcelize
data class LiveSessionCourseDetails(
    val `data`: Data
) : BaseResponseModel(),Parcelable
