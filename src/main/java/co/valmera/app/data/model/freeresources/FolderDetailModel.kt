/*
 * Gson fills this from the response's "data" object. FolderDetail has a no-arg constructor, so its
 * initial values hold for any absent key.
 */
package co.valmera.app.data.model.freeresources

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.notices.history.Attachment
import com.google.gson.annotations.SerializedName

/** A free study-material folder with its files (GET of one folder). */
class FolderDetailModel : BaseResponseModel() {
    @SerializedName("data")
    var folderDetail: FolderDetail? = null

    class FolderDetail {
        /**
         * Stays -1 when "id" is missing.
         */
        @SerializedName("id") var id: Int = -1
        @SerializedName("name") var name: String? = null
        @SerializedName("tags") var tags: ArrayList<NameId>? = null
        /**
         * Starts empty, so a folder with no "attachments" key reads as having no files.
         */
        @SerializedName("attachments") var attachments: ArrayList<Attachment> = ArrayList()
    }
}
