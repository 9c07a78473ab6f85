/*
 * Pairs a batch id with a batch test id, both Int; -1 remains whenever a key is absent.
 */
package co.valmera.app.data.model.peerchallenge

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BatchDetailModel {

    @Expose
    @SerializedName("batchId")
    var batchId: Int = -1

    @Expose
    @SerializedName("batchTestId")
    var batchTestId: Int = -1
}
