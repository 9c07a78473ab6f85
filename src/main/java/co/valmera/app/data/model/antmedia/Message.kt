/*
 * Plain chat line record; only viewType is var, so it can change after construction.
 */
package co.valmera.app.data.model.antmedia

data class Message(val userName: String, val messageContent: String, val roomName: String, var viewType :Int)
