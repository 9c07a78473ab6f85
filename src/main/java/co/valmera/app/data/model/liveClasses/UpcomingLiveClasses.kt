/*
 * Holds the settings of an upcoming-live-classes block: display text, subtext, stack type, a share
 * icon string, a list of data strings and two Int flags. @Parcelize generates its Parcel code.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UpcomingLiveClasses(
		val `data`: List<String>,
        val isEnabled: Int,
        val isViewAllEnabled: Int,
        val shareSocialLinksIcon: String,
        val stackType: String,
        val subText: String,
        val text: String
        ):Parcelable
