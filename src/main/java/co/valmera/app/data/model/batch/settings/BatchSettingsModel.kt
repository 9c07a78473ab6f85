/*
 * Batch settings response whose "data" object holds owner and co-owner lists, one info block
 * describing the batch, and a list of co-owner settings. Several property names differ from their
 * JSON keys, so renaming a property must keep its SerializedName value.
 */
package co.valmera.app.data.model.batch.settings

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BatchSettingsModel : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var batchSettings: BatchSettings? = null

    inner class BatchSettings {
        @SerializedName("coowners")
        @Expose
        var cowners: ArrayList<BatchOwner>? = null

        @SerializedName("info")
        @Expose
        var info: BatchSettingInfo? = null

        @SerializedName("owners")
        @Expose
        var owner: ArrayList<BatchOwner>? = null

        @SerializedName("settings")
        @Expose
        var batchCoownerSettings: ArrayList<BatchCoownerSettingsModel>? = null
    }

    /**
     * Nested rather than inner, so it has a no-argument constructor and Gson keeps the -1 and
     * empty-string defaults when a key is missing.
     */
    class BatchSettingInfo {
        @SerializedName("batchId")
        @Expose
        var batchId: Int = -1

        @SerializedName("batchCode")
        @Expose
        var batchCode: String = ""

        @SerializedName("imageUrl")
        @Expose
        var imageUrl: String = ""

        @SerializedName("name")
        @Expose
        var name: String = ""

        @SerializedName("batchName")
        @Expose
        var batchName: String = ""

        @SerializedName("createdDate")
        @Expose
        var createdDate: String = ""

        @SerializedName("batchType")
        @Expose
        var batchType: Int = -1

        @SerializedName("isArchive")
        @Expose
        var isArchive: Int = -1
    }
}
