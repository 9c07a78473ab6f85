package co.valmera.app.data.model.timetable

/**
 * One event of the timetable, as TimetableEventDeserializer reads it.
 */
class TimetableEvent
