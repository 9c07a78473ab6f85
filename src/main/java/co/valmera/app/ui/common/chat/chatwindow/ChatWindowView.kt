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
    fun showMessages(clear: Boolean, messageList: ArrayList<MessageV2>?)
    fun onApiResponse(responseModel: BaseResponseModel?)
    fun onReportResult(reportChat: ReportChatModel?)
    fun onMessageReceived(message: MessageV2?)
    fun onMessageDeleted(message: MessageV2?)
    fun onChatClosed()
    fun showLoading()
    fun hideProgress()
    fun showChatUsers(chatUsers: List<ChatUser>?)
    /**
     * messagePos identifies which outgoing message to mark as sent.
     */
    fun showMessageSent(messagePos: Int, message: String?, messageType: String)
    fun getMessageText(): String?
    fun clearInput()
    fun showEmptyState()
    fun showToast(message: String?)
    /**
     * Reports a new read or unread status for the message at messagePos.
     */
    fun onUnreadCountUpdated(messagePos: Int, status: Int)
    fun showTypingIndicator(show: Boolean)
    fun getChatTitle(): String?
    fun getTypeFilter(): BaseActivity
    fun showPinnedMessage(body: PinnedMessageDetails)
    fun onRefreshComplete()
    fun showConversation(conversation: Conversation)

}
