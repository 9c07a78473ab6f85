/*
 * Wraps the recommended-user response: data holds the user list and its total count, next to the
 * fields inherited from BaseResponseModel.
 */
package co.valmera.app.data.model.videostore.recommendCourse

import co.valmera.app.data.model.base.BaseResponseModel

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RecommendUserResponseModel: BaseResponseModel() {
    @SerializedName("data")
    @Expose
    var data: RecommendUserResponse? = null

    inner class RecommendUserResponse{
        @SerializedName("userList")
        @Expose
        var list: ArrayList<RecommendUser>? = null

        /**
         * Stays -1 when the totalCount key is absent.
         */
        @SerializedName("totalCount")
        @Expose
        var count: Int = -1
    }
}
