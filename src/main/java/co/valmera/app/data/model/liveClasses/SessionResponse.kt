package co.valmera.app.data.model.liveClasses

/**
 * A live session's details, in either of the forms the server answers with.
 */
interface SessionResponse
