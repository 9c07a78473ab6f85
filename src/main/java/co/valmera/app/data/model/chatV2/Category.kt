/*
 * Chat category parsed by Gson. hasSubCategory holds a YesNo value and defaults to NO.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import utils.AppConstants

class Category: NameId() {

    @Expose
    @SerializedName("hasSubCategory")
    var hasSubCategory: Int = AppConstants.YesNo.NO.value

    /**
     * Returns only the id. Printing a category, or a list of them, shows ids such as 7 rather than
     * names.
     */
    override fun toString(): String {
        return id.toString()
    }
}
