package chatadapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.MessageStatus
import co.valmera.app.data.model.chatV2.MessageV2
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowMvpPresenter
import databinding.ItemChatMessageBinding
import utils.AppConstants

/**
 * The messages of a conversation, newest first (the list is laid out reversed, so position 0 is at
 * the bottom). Own messages sit on the right with their delivery state; in groups other people's
 * messages show the sender's name. Selected messages (and a scrolled-to one) are highlighted.
 */
class MessageAdapter(
    private val context: Context,
    private val messages: ArrayList<MessageV2>,
    conversationType: AppConstants.ConversationType,
    private val presenter: ChatWindowMvpPresenter<*>
) : RecyclerView.Adapter<MessageAdapter.MessageHolder>() {

    private var conversationType = conversationType.value
    private var selectedIds: List<String> = ArrayList()
    private var targetPosition = -1
    private var unreadCount = 0
    private var loading = false
    private var scrolled = false

    class MessageHolder(val binding: ItemChatMessageBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MessageHolder(ItemChatMessageBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = messages.size

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        val message = messages[position]
        val own = message.userId == presenter.getCurrentUserId()
        val b = holder.binding
        (b.layoutBubble.layoutParams as FrameLayout.LayoutParams).gravity = if (own) Gravity.END else Gravity.START
        b.tvSenderName.visibility = if (!own && conversationType == AppConstants.ConversationType.GROUP.value) View.VISIBLE else View.GONE
        b.tvSenderName.text = message.userName
        b.tvMessageText.text = if (message.isDeleted == AppConstants.YesNo.YES.value) context.getString(R.string.msg_deleted) else message.messageText
        b.tvMessageTime.text = message.messageTime
        b.tvMessageStatus.visibility = if (own) View.VISIBLE else View.GONE
        b.tvMessageStatus.setText(
            when {
                message.messageStatus == MESSAGE_SEEN -> R.string.message_seen
                message.messageStatus == MessageStatus.NOT_SENT.status -> R.string.message_sending
                else -> R.string.message_sent
            }
        )
        val highlighted = message.messageId != null && selectedIds.contains(message.messageId) || position == targetPosition
        b.root.setBackgroundColor(if (highlighted) Color.parseColor("#E3F2FD") else Color.TRANSPARENT)
    }

    fun getItem(position: Int): MessageV2? = messages.getOrNull(position)

    fun getItems(): List<MessageV2> = messages

    /** A new message at the bottom (sent here or received). */
    fun addMessage(message: MessageV2, source: String) {
        messages.add(0, message)
        notifyItemInserted(0)
    }

    /** Replaces the list (newest first); [unreadCount] of them are unread. */
    fun setMessages(list: List<MessageV2>, unreadCount: Int) {
        this.unreadCount = unreadCount
        messages.clear()
        messages.addAll(list)
        notifyDataSetChanged()
    }

    /** An older page, added at the top. */
    fun appendMessages(list: List<MessageV2>) {
        val start = messages.size
        messages.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun clearMessages() {
        messages.clear()
        notifyDataSetChanged()
    }

    /** The server's copy of a message shown here: matched by its identifier key, else by id. */
    fun updateMessage(message: MessageV2) {
        val index = messages.indexOfFirst {
            (message.messageIdentifierKey != null && it.messageIdentifierKey == message.messageIdentifierKey) ||
                (message.messageId != null && it.messageId == message.messageId)
        }
        if (index == -1) return
        if (message.messageStatus == MessageStatus.NOT_SENT.status) message.messageStatus = MessageStatus.SENT.status
        messages[index] = message
        notifyItemChanged(index)
    }

    fun deleteMessages(ids: List<String>) {
        messages.forEachIndexed { i, m ->
            if (m.messageId != null && ids.contains(m.messageId)) {
                m.isDeleted = AppConstants.YesNo.YES.value
                notifyItemChanged(i)
            }
        }
    }

    fun markSeen(messageId: String) = updateSeen(listOf(messageId))

    fun updateSeen(ids: List<String>) {
        messages.forEachIndexed { i, m ->
            if (m.messageId != null && ids.contains(m.messageId)) {
                m.messageStatus = MESSAGE_SEEN
                m.unreadState = false
                notifyItemChanged(i)
            }
        }
    }

    fun setSelectedIds(ids: List<String>) {
        selectedIds = ArrayList(ids)
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedIds = ArrayList()
        targetPosition = -1
        notifyDataSetChanged()
    }

    fun setTargetPosition(position: Int) {
        targetPosition = position
        notifyItemChanged(position)
    }

    fun setConversationType(type: Int) {
        conversationType = type
        notifyDataSetChanged()
    }

    /** While true, a send is under way. */
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /** Whether the list is scrolled away from the newest message. */
    fun setScrolled(scrolled: Boolean) {
        this.scrolled = scrolled
    }

    companion object {
        /** The delivery state the server gives a message its recipients have seen. */
        const val MESSAGE_SEEN = 2
    }
}
