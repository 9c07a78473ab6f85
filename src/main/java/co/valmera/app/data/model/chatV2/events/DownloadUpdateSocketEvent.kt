package co.valmera.app.data.model.chatV2.events

/** Socket event: the user's offline downloads changed on the server (the id of the content, when given). */
class DownloadUpdateSocketEvent(var id: String? = "") : BaseSocketEvent
