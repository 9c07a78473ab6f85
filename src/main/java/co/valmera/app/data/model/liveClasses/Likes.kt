/*
 * Pairs an icon string with a value string, parcelable via Parcelize.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Likes(val icon: String, val value: String) : Parcelable
