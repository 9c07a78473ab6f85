package co.valmera.app.data.model.antmedia

/**
 * Holds a user's id, name and lecture as three non-null strings.
 */
data class ConnectUser(val user_id:String,val name:String,val lecture:String)
