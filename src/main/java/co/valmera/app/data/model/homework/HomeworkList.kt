/*
 * Gson target for a page of homework rows, typed as HomeworkDateItem. It also carries a count and
 * the batch's student total, both starting at -1.
 */
package co.valmera.app.data.model.homework

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class HomeworkList {
    @SerializedName("homework")
    @Expose
    var homework : ArrayList<HomeworkDateItem>?  = null

    @SerializedName("count")
    @Expose
    var count : Int = -1

    @SerializedName("totalStudentsInBatch")
    @Expose
    var totalStudentsInBatch : Int = -1
}
