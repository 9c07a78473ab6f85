/*
 * Maps a paged list response: the "data" object becomes FreeResource, which holds the "list" array
 * of items and a "totalCount".
 */
package co.valmera.app.data.model.resources

import co.valmera.app.data.model.base.BaseResponseModel
import java.util.ArrayList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FreeResourceItemModel : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var freeResource: FreeResource? = null

    /**
     * Inner class, so each instance is tied to an enclosing FreeResourceItemModel.
     */
    inner class FreeResource{
        @Expose
        @SerializedName("list")
        var resourceItems: ArrayList<ResourceItem>? = null
        @Expose
        @SerializedName("totalCount")
        var totalCount: Int = 0
    }
}
