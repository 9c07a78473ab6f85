package upload

/**
 * Event posted on the Application's primary event bus when an offline download could not be
 * prepared or started (DownloadTracker), so that open screens refresh their download buttons.
 */
class DownloadFailedEvent
