/*
 * Has the same entry shape as UploadResponseModel, but here "data" is a single UploadResponse
 * object, not an array.
 */
package co.valmera.app.data.model.s3Upload

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadResponseModelProfile : BaseResponseModel(){
    @Expose
    @SerializedName("data")
    var data: UploadResponse? = null
        private set

    inner class UploadResponse {
        @Expose
        @SerializedName("uploadSignedUrl")
        val uploadSignedUrl: String = ""
        /**
         * The JSON key publicUrl is stored in the property named key.
         */
        @Expose
        @SerializedName("publicUrl")
        val key: String = ""
        @Expose
        @SerializedName("id")
        val id: Int = -1
    }
}
