/*
 * Parcelable heading, subheading and icon texts; every field is nullable with a default, so any
 * may be omitted.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ResourseDataText(
    val heading: String? = "",
    val icon: String? = "",
    val iconUrl: String? = "",
    val subHeading: String? = ""
) : Parcelable
