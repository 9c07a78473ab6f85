/*
 * Wraps the GraphQL base response so Gson can place its "data" JSON object into a GamesModel.
 */
package co.valmera.app.data.model.dynamiccards.gamesListing

import co.valmera.app.data.model.base.GraphQLBaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GamesCardResposeModel : GraphQLBaseResponseModel() {

    @Expose
    @SerializedName("data")
    var data: GamesModel? = null
}
