package nc

import mvp.BaseView

/** The view of a bought course's batch settings (OnlineBatchSettingsActivity). */
interface BatchSettingsView : BaseView {
    /** null: the batch was deleted; else the message to show. */
    fun onDeleteResult(errorMessage: String?)
}
