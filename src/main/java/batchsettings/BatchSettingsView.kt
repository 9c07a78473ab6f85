package batchsettings

import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.settings.BatchSettingsModel
import co.valmera.app.data.model.batchV2.ArchiveBatchesResponse
import mvp.BaseView

/** The view of a batch's settings (BatchSettingsActivity), as its MvpPresenter drives it. */
interface BatchSettingsView : BaseView {
    fun onBatchSettingsLoaded(batchSettings: BatchSettingsModel.BatchSettings)

    fun onPermissionUpdated(permission: BatchCoownerSettings.PERMISSIONS)

    fun onPermissionUpdateFailed(permission: BatchCoownerSettings.PERMISSIONS)

    fun onBatchError(message: String?)

    fun onBatchDeleted()

    /** [status] 0: the server's counts before archiving (nothing changed yet); else the change was made. */
    fun onArchiveCheckResult(data: ArchiveBatchesResponse.ArchiveData, status: Int)
}
