package chatpresenter

import co.valmera.app.ui.common.chat.SendChatMessageTask
import data.DataManager
import javax.inject.Inject

/** SendChatMessageService's presenter: holds the service and hands its upload tasks DataManager. */
class SendChatMessagePresenter @Inject constructor(private val dataManager: DataManager) {

    private var service: SendChatMessageTask.CompletionCallback? = null

    fun onAttach(service: SendChatMessageTask.CompletionCallback) {
        this.service = service
    }

    fun onDetach() {
        service = null
    }

    fun getDataManager(): DataManager = dataManager
}
