/*
 * Generic response that carries a batch model of type T under "data". Gson needs the full
 * parameterized type, because erasure hides T.
 */
package co.valmera.app.data.model.batch.list

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.BatchBaseModel

import com.google.gson.annotations.SerializedName

class BatchDetailResponseModel<T : BatchBaseModel>(
    @SerializedName("data")
    var data: T? = null
) : BaseResponseModel() {
    /**
     * Reports only data, not the base response fields.
     */
    override fun toString(): String {
        return "BatchDetailResponseModel(data=$data)"
    }
}
