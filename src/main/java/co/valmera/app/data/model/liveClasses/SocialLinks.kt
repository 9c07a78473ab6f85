/*
 * Parcelable share targets: a copyable URL, a list of links and two display texts.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SocialLinks(
    val copyUrl: String,
    val links: List<Link>,
    val moreAppsText: String,
    val publishText: String
) : Parcelable
