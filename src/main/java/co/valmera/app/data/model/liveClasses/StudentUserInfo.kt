/*
 * Carries a student's email, id, name and numeric type; @Parcelize generates its Parcel code.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class StudentUserInfo(
    val email: String,
    val id: Int,
    val name: String,
    val type: Int
) : Parcelable
