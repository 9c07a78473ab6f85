package co.valmera.app.data.model.notices.history

/**
 * One announcement in the announcement history.
 */
class NoticeHistoryItem
