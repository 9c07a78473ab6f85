/*
 * Parcelable rename result holding the new name, message text and the renamed item's position.
 */
package co.valmera.app.data.model.resources

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ResourceRenameModel(
    val updatedName: String,
    val responseMessage : String,
    val renamedItemPosition: Int
) : Parcelable
