/*
 * A Gson model for a batch's study material with no Parcel support. Fields fall back to -1 or
 * empty strings when the JSON omits them.
 */
package co.valmera.app.data.model.freeresources

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudyMaterialModel {

    @Expose
    @SerializedName("batchId")
    var batchId: Int = -1

    @Expose
    @SerializedName("name")
    var name: String = ""

    @Expose
    @SerializedName("createdByName")
    var createdByName: String = ""

    @Expose
    @SerializedName("batchStudyMaterialUrl")
    var batchStudyMaterialUrl: String = ""
        get() {
            return if (!field.startsWith("https://") && !field.startsWith("http://"))
                "https://$field"
            else
                field
        }
}
