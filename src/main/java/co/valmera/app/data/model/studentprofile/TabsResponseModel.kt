/*
 * Parses a response whose "data" object holds one MetaData and the list of Tab entries, next to
 * the base response fields.
 */
package co.valmera.app.data.model.studentprofile

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TabsResponseModel(
        @SerializedName("data")
        @Expose
        var data : TabsResponse
        ) : BaseResponseModel() {
    override fun toString(): String {
        return "TabsResponseModel(data=$data)"
    }

    class TabsResponse(
            @SerializedName("metaData")
            @Expose
            var metaData: MetaData,
            @SerializedName("tabs")
            @Expose
            var tabs:ArrayList<Tab>
    ) {
        /**
         * Each tab prints through Tab's own toString. MetaData has no override, so it shows in the
         * default class-name-and-hash form.
         */
        override fun toString(): String {
            return "TabsResponse(metaData=$metaData, tabs=$tabs)"
        }
    }
}
