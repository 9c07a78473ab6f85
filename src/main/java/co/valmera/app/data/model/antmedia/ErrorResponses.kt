/*
 * Mutable error holder with a message and a numeric code, both of which can be changed after
 * construction.
 */
package co.valmera.app.data.model.antmedia

data class ErrorResponses(var message:String, var code:Int)
