/*
 * Gson model that holds the list of GST options under the key GST_OPTION_VALUE.
 */
package co.valmera.app.data.model.base

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

data class TaxGstDataModel(
    @SerializedName("GST_OPTION_VALUE")
    var gstOptionValue: ArrayList<TaxGstModel>?=null
)
