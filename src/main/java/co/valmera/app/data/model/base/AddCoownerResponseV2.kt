/*
 * Base response whose data object nests one NameId under the key coownersDataAddedNow. Both levels
 * are nullable and start as null.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddCoownerResponseV2: BaseResponseModel() {
    @SerializedName("data")
    @Expose
    var data: CoownersDataAddedNow? = null

    inner class CoownersDataAddedNow {
        @SerializedName("coownersDataAddedNow")
        @Expose
        var coownersDataAddedNow: NameId? = null
    }
}
