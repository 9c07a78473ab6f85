package adapters

import androidx.annotation.LayoutRes
import co.valmera.app.R

/** How ConversationAdapter lays out a conversation: a full row, or a small tile in a horizontal strip. */
sealed class ConversationAdapterStyle(@LayoutRes val layoutId: Int) {
    class VerticalStyle : ConversationAdapterStyle(R.layout.item_conversation)

    class HorizontalStyle : ConversationAdapterStyle(R.layout.item_conversation_tile)
}
