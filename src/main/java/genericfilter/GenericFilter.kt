package genericfilter

import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One filter of the store's course listing as the server offers it: a list of options to tick
 * ("checkbox", "radio") or a number range ("range", min..max). What the user chose is kept beside it
 * (selectedItems by option id, selectedMin..selectedMax; a selectedMax of 0 means no range chosen).
 */
class GenericFilter {
    @Expose
    @SerializedName("typeId")
    var typeId: Int = -1

    @Expose
    @SerializedName("title")
    var title: String? = null

    /** The query parameter the choice is sent under (e.g. categoryId, priceRange). */
    @Expose
    @SerializedName("key")
    var key: String = ""

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("options")
    var options: ArrayList<NameId>? = null

    @Expose
    @SerializedName("min")
    var min: Int = 0

    @Expose
    @SerializedName("max")
    var max: Int = 0

    var selectedMin: Int = 0
    var selectedMax: Int = 0
    var selectedItems: HashMap<Int, NameId> = HashMap()
}
