package utils

import co.valmera.app.data.model.base.BaseResponseModel
import data.DataManager

/**
 * Records the result of a data sync: once the server has taken the pending data, no sync is
 * required any more.
 */
object SyncRecorder {

    @JvmStatic
    fun saveItems(dataManager: DataManager, @Suppress("UNUSED_PARAMETER") response: BaseResponseModel) {
        dataManager.setSyncFlag(AppConstants.YesNo.NO.value)
    }
}
