package messaging

import android.net.Uri
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.list.GetBatchesModel
import co.valmera.app.data.model.sms.SmsCountDetailModel
import mvp.BaseView

/** The compose screen (CreateMessageActivity) as its presenter (MvpPresenter) sees it. */
interface CreateMessageView : BaseView {
    /** [invalidUris]: picked files the app can't send (size); [validUris]: the ones to attach, of [attachmentType]. */
    fun onFilesPicked(invalidUris: ArrayList<Uri>, validUris: ArrayList<Uri>, attachmentType: String)

    fun onBatchesLoaded(batchLists: ArrayList<BatchList>)

    fun onBatchesModelLoaded(model: GetBatchesModel)

    fun onBroadcastSent()

    fun onSmsSent()

    fun onSmsCountLoaded(smsCountDetailModel: SmsCountDetailModel)

    fun hideProgress()
}
