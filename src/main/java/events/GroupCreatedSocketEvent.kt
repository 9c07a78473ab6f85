package events

import co.valmera.app.data.model.chatV2.events.BaseSocketEvent

/** Sent on the Application's socket bus when this user created group [conversationId]: the chats list reloads and opens it. */
class GroupCreatedSocketEvent(val conversationId: String) : BaseSocketEvent
