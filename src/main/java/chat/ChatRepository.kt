package chat

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The chat's data: one per process, held by the Application. Its socket members come with the chat
 * screens.
 */
@Singleton
class ChatRepository @Inject constructor()
