package batchtabs

import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import mvp.BaseView

/** The view of the batch tabs settings screen (BatchTabsSettingsActivity), as BatchTabsPresenter drives it. */
interface BatchTabsSettingsView : BaseView {
    fun onTabsSettingsFetched(batchTabsSettings: BatchTabsOrderSettings)

    fun onSaveSuccess()
}
