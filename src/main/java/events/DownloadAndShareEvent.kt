package events

/** Sent on the application's uiEvents when a poster's download-and-share sheet opens (EditPosterActivity). */
class DownloadAndShareEvent
