/*
 * Holds a study material tab's type and name, either of which may be null.
 */
package co.valmera.app.data.model.tabs

import com.google.gson.annotations.SerializedName

data class StudyMaterialTabModel(
    @SerializedName("type")
    var type: String?,

    @SerializedName("tabName")
    var tabName: String?,
)
