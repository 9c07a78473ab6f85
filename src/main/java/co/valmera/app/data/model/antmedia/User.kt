package co.valmera.app.data.model.antmedia

/**
 * The sender of a live-session chat message.
 */
data class User(
    val name: String? = null,
    val userId: String? = null
)
