package co.valmera.app.ui.common.chat.chatwindow

import mvp.BaseView
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.data.model.chatV2.MessageV2
import co.valmera.app.data.model.chatV2.PinnedMessageDetails
import co.valmera.app.data.model.chatV2.ReportChatModel
import co.valmera.app.ui.base.BaseActivity

interface ChatWindowView : BaseView {
    /**
     * When clear is true the shown list is replaced rather than appended to.
     */
    fun showMessages(clear: Boolean, messageList: ArrayList<MessageV2>)
    fun onApiResponse(responseModel: BaseResponseModel)
    fun onReportResult(reportChat: ReportChatModel)
    /** The conversation was created; [message] is the pending first message, stamped with its id. */
    fun onConversationCreated(message: MessageV2)
    fun onChatClosed()
    fun showRefreshLoading()
    fun hideRefreshLoading()
    fun showChatUsers(chatUsers: List<ChatUser>)
    /**
     * position identifies the message to scroll to.
     */
    fun scrollToMessage(position: Int, messageId: String, cursor: String)
    fun getCurrentTimestamp(): String
    fun generateMessageIdentifierKey(): String
    fun redirectIfOpenedFromAppLink()
    fun showEmptyState()
    /**
     * Reports the result of a conversation change: actionType is the changed field, status its value.
     */
    fun onConversationActionResult(actionType: Int, status: Int)
    fun showNoInternetBanner(isAutoHide: Boolean)
    fun getBaseActivity(): BaseActivity
    fun showPinnedMessage(pin: PinnedMessageDetails)
    fun onNoConversation()
    fun onGroupLeft()
    fun sendAttachmentMessage(message: MessageV2)
    fun onChatSetupError()
    fun openImageEditor(filePath: String)
    fun showConversation(conversation: Conversation)

}
