/*
 * Shows a list of conversations in a RecyclerView and keeps it in step with socket events. The
 * adapter works directly on the ArrayList it is given: each mutator changes that list in place and
 * then sends the matching notify call. Rows are found by conversationId through indexOf, and
 * events for ids not in the list are dropped. setTyping, updateMessage and updateOnlineStatus
 * modify the Conversation objects themselves, and binding reads typing state, last message, unread
 * count and online flag back from them.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent
import co.valmera.app.data.model.chatV2.LastMessageDetails
import utils.AppConstants
import utils.ImageLoader

/**
 * Conversations (chats, groups, recent ones) in the [style] given: image, name, last message (or
 * "typing…"), unread count and online dot. A tap opens the conversation through the listener.
 */
class ConversationAdapter(
    private val context: Context,
    private val conversations: ArrayList<Conversation>,
    private val listener: ConversationAdapterListener,
    private val style: ConversationAdapterStyle
) : RecyclerView.Adapter<ConversationAdapter.ConversationHolder>() {

    interface ConversationAdapterListener {
        fun openConversation(conversation: Conversation)
    }

    class ConversationHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Image and name must exist in every style's layout, since the !! throws when the holder
         * is built without them; the other three views may be missing and are only touched through
         * safe calls.
         */
        val image: ImageView = view.findViewById<ImageView>(R.id.ivConversationImage)!!
        val name: TextView = view.findViewById<TextView>(R.id.tvConversationName)!!
        val lastMessage: TextView? = view.findViewById(R.id.tvLastMessage)
        val unread: TextView? = view.findViewById(R.id.tvUnreadCount)
        val online: View? = view.findViewById(R.id.ivConversationOnline)
    }

    /**
     * The view type is ignored, so every row uses the layout of the one style given to the
     * adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ConversationHolder(LayoutInflater.from(context).inflate(style.layoutId, parent, false))

    override fun getItemCount() = conversations.size

    override fun onBindViewHolder(holder: ConversationHolder, position: Int) {
        val conversation = conversations[position]
        holder.name.text = conversation.conversationName
        ImageLoader.loadProfileImage(holder.image, conversation.conversationImage, conversation.conversationName)
        // Typing takes the place of the last message. A group shows who is typing, with
        // whoIsTyping passed to user_is_typing; any other conversation type gets the plain
        // is_typing text. isTyping is nullable, so only true counts.
        holder.lastMessage?.text = if (conversation.isTyping == true) {
            if (conversation.conversationType == AppConstants.ConversationType.GROUP.value)
                context.getString(R.string.user_is_typing, conversation.whoIsTyping) else context.getString(R.string.is_typing)
        } else conversation.lastMessageDetails?.lastMessageText
        // A count of zero or less hides the badge, and the text is set either way; a count of 3
        // gives a visible "3".
        holder.unread?.visibility = if (conversation.unreadMessageCount > 0) View.VISIBLE else View.GONE
        holder.unread?.text = conversation.unreadMessageCount.toString()
        // The dot shows only when isOnline equals the YES value; any other value, null included,
        // hides it.
        holder.online?.visibility = if (conversation.isOnline == AppConstants.YesNo.YES.value) View.VISIBLE else View.GONE
        // The click opens the conversation object bound here; rebinding after a change replaces
        // the captured object.
        holder.itemView.setOnClickListener { listener.openConversation(conversation) }
    }

    fun clear() {
        conversations.clear()
        notifyDataSetChanged()
    }

    fun addAll(list: List<Conversation>) {
        val start = conversations.size
        conversations.addAll(list)
        // New rows follow the existing ones: with 5 rows and a list of 3, positions 5 to 7 are
        // announced as inserted.
        notifyItemRangeInserted(start, list.size)
    }

    /**
     * A null id never matches, so conversations without an id cannot be found, updated or removed;
     * -1 means absent.
     */
    private fun indexOf(conversationId: String?) = conversations.indexOfFirst { it.conversationId != null && it.conversationId == conversationId }

    /** A conversation new to the list, or with a new message, goes to the top; the open one has nothing unread. */
    fun addConversation(conversation: Conversation, openConversationId: String?) {
        val index = indexOf(conversation.conversationId)
        // The old entry is removed first so the conversation is not listed twice. Moving it to the
        // top shifts every row above its old place, so the whole list is refreshed.
        if (index != -1) conversations.removeAt(index)
        // The unread count is cleared before insertion, so the open conversation's badge stays
        // hidden.
        if (conversation.conversationId == openConversationId) conversation.unreadMessageCount = 0
        conversations.add(0, conversation)
        notifyDataSetChanged()
    }

    fun updateConversation(conversation: Conversation) {
        val index = indexOf(conversation.conversationId)
        // An unknown id is ignored rather than inserted, and a known one keeps its position.
        if (index == -1) return
        conversations[index] = conversation
        notifyItemChanged(index)
    }

    fun removeConversation(conversationId: String?) {
        val index = indexOf(conversationId)
        if (index == -1) return
        conversations.removeAt(index)
        notifyItemRemoved(index)
    }

    fun setTyping(event: TypingSocketEvent, typing: Boolean) {
        val index = indexOf(event.conversationId)
        if (index == -1) return
        conversations[index].isTyping = typing
        // whoIsTyping is overwritten both when typing starts and when it stops; binding reads it
        // only while isTyping is true.
        conversations[index].whoIsTyping = event.userName
        notifyItemChanged(index)
    }

    /** A message added to a conversation of the list becomes its last message. */
    fun updateMessage(event: MessageSocketEvent) {
        val message = event.message ?: return
        // Only ADD events, matched ignoring case, change the last message; any other type returns
        // without change.
        if (!AppConstants.MessageSocketType.ADD.value.equals(event.type, ignoreCase = true)) return
        val index = indexOf(message.conversationId)
        if (index == -1) return
        val conversation = conversations[index]
        // If the conversation has no details yet, new ones are created; otherwise the existing
        // object is filled in place.
        val details = conversation.lastMessageDetails ?: LastMessageDetails()
        details.lastMessageId = message.messageId
        details.lastMessageText = message.messageText
        details.lastMessageTime = message.messageTime
        details.lastMessageCreatedBy = message.userId
        conversation.lastMessageDetails = details
        // Typing is cleared so the new message text shows instead of the typing line.
        conversation.isTyping = false
        notifyItemChanged(index)
    }

    fun updateOnlineStatus(event: OnlineOfflineSocketEvent) {
        val index = indexOf(event.conversationId)
        if (index == -1) return
        // The event's value is stored as it stands; binding shows the dot only for the YES value.
        conversations[index].isOnline = event.isOnline
        notifyItemChanged(index)
    }
}
