/*
 * One share target's app name, icon, text, URL and type, made parcelable by Parcelize.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Link(
    val appName: String,
    val iconUrl: String,
    val shareText: String,
    val shareUrl: String,
    val type: String
): Parcelable
