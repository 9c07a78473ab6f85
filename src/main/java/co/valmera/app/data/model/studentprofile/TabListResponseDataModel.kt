/*
 * Generic wrapper for JSON shaped as data.responseData, an array of T. Gson must be given the full
 * parameterized type, or the array's elements are not built as T.
 */
package co.valmera.app.data.model.studentprofile

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TabListResponseDataModel<T>(

        @Expose
        @SerializedName("data")
        var data : ListResponseModel<T>

) : BaseResponseModel() {


    class ListResponseModel<T>(

            @Expose
            @SerializedName("responseData")
            var responseData: ArrayList<T>)
}
