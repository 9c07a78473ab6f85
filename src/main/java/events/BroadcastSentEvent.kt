package events

/** Sent on the Application's UI events when a chat broadcast went out (the chats list reloads). */
class BroadcastSentEvent
