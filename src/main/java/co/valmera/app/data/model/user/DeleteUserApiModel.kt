/*
 * Response wrapper whose "data" object Gson reads into DeleteUsersData, which holds a list of
 * DeleteUserModel entries and a count.
 */
package co.valmera.app.data.model.user

import co.valmera.app.data.model.base.BaseResponseModel

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeleteUserApiModel : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var deleteUsersData: DeleteUsersData? = null

    /**
     * Declared inner, so each instance is tied to an outer DeleteUserApiModel. The count is 0 when
     * the key is missing.
     */
    inner class DeleteUsersData {

        @SerializedName("users")
        @Expose
        var users: ArrayList<DeleteUserModel>? = null

        @SerializedName("count")
        @Expose
        var count: Int = 0

    }

}
