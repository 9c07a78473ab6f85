/*
 * Mutable chat entry; when omitted, imageUrl defaults to null and isSenderATutor to false.
 */
package co.valmera.app.data.model.antmedia

data class Messages(
    var name: String,
    var message: String,
    var time: String,
    var messageType: Int,
    var connectionID: String,
    var isAllowed:Boolean,
    var imageUrl:String?=null,
    var isSenderATutor: Boolean = false
)
