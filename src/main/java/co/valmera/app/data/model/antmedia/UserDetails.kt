package co.valmera.app.data.model.antmedia

/**
 * The user a live conversation event is about.
 */
data class UserDetails(
    val name: String? = null,
    val userId: String? = null
)
