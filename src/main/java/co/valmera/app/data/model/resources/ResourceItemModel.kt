/*
 * Maps a resource listing response: the "data" object becomes ResourceData, which holds the
 * "resources" array and a "totalCount".
 */
package co.valmera.app.data.model.resources

import co.valmera.app.data.model.base.BaseResponseModel
import java.util.ArrayList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResourceItemModel : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var resourceData: ResourceData? = null

    /**
     * Same shape as FreeResource, but the list is read from the "resources" key.
     */
    inner class ResourceData{
        @Expose
        @SerializedName("resources")
        var resourceItems: ArrayList<ResourceItem>? = null
        @Expose
        @SerializedName("totalCount")
        var totalCount: Int = 0
    }
}
