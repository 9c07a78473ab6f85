package co.valmera.app.data.model.freeresources

import ls.Expose
import ls.SerializedName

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
