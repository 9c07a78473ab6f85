package homework

import co.valmera.app.ui.common.appSharability.data.AppSharingData
import mvp.BaseView

/** What the create-homework screen (AddHomeworkActivity) is told: the assignment was created, and the app-sharing prompt to show. */
interface HomeworkView : BaseView {
    fun onAssignmentCreated()

    fun showAppSharingDialog(appSharingData: AppSharingData)
}
