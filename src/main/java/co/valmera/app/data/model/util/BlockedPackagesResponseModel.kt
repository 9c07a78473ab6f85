/*
 * Maps a response whose data object holds two string lists, blockedPackages and
 * cmsBlockedPackages, on top of the shared base response. The data object and both lists start
 * empty, so keys absent from the JSON never yield null.
 */
package co.valmera.app.data.model.util

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BlockedPackagesResponseModel: BaseResponseModel() {
    @Expose
    @SerializedName(value = "data")
    var data: BlockedPackagesResponse = BlockedPackagesResponse()

    class BlockedPackagesResponse{
        @Expose
        @SerializedName(value = "blockedPackages")
        var blockedPackages : ArrayList<String> = arrayListOf()

        @Expose
        @SerializedName(value = "cmsBlockedPackages")
        var cmsBlockedPackages : ArrayList<String> = arrayListOf()
    }
}
