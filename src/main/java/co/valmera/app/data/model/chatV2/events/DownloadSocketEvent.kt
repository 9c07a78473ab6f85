/*
 * Socket event holding a download status, which defaults to -1, and an id.
 */
package co.valmera.app.data.model.chatV2.events

class DownloadSocketEvent(var status: Int = -1, var id: String? = "") : BaseSocketEvent
