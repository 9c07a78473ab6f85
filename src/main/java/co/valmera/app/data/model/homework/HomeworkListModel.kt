/*
 * Maps the JSON "data" object into a HomeworkList. It stays null when that key is missing.
 */
package co.valmera.app.data.model.homework

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HomeworkListModel {
    @SerializedName("data")
    @Expose
    var data : HomeworkList? = null
}
