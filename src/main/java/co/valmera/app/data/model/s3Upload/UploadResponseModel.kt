/*
 * Maps an upload response whose "data" array lists UploadResponse entries, each with a signed
 * upload URL, a public URL and an id.
 */
package co.valmera.app.data.model.s3Upload

import co.valmera.app.data.model.base.BaseResponseModel
import java.util.ArrayList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadResponseModel : BaseResponseModel(){
    @Expose
    @SerializedName("data")
    var data: ArrayList<UploadResponse>? = null
        /**
         * Only code in this class can assign data, and callers can only read it.
         */
        private set

    inner class UploadResponse {
        @Expose
        @SerializedName("uploadSignedUrl")
        val uploadSignedUrl: String = ""
        @Expose
        @SerializedName("publicUrl")
        val key: String = ""
        @Expose
        @SerializedName("id")
        val id: Int = -1
    }
}
