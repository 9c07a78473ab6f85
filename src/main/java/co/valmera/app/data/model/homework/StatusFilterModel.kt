/*
 * One key/value pair that Gson reads for a status filter, with a count that starts at -1.
 */
package co.valmera.app.data.model.homework

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StatusFilterModel {
    @SerializedName("key")
    @Expose
    var key : String? = null

    @SerializedName("value")
    @Expose
    var value : String? = null

    @SerializedName("count")
    @Expose
    var count : Int = -1
}
