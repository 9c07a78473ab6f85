/*
 * Carries one outgoing chat message with room, sender and request-type fields.
 */
package co.valmera.app.data.model.antmedia

data class SendMessage(
    val lid: String,
    val msg: String,
    val room: String,
    val uid: String,
    val name:String,
    val prof:Boolean,
    val time: String,
    val requestType:Int
)
