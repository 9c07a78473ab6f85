/*
 * Wraps the GraphQL base response so Gson can place its "data" JSON object into an
 * EzCredCardModel.
 */
package co.valmera.app.data.model.dynamiccards.ezcred

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EzCredCardResposeModel : GraphQLBaseResponseModel() {

    @Expose
    @SerializedName("data")
    var data: EzCredCardModel? = null
}
