/*
 * Extends the calendar day with a flag saying whether the day is already marked.
 */
package co.valmera.app.data.model.calendarview

class VerticalDayModelSelected(dayText: String, dateNumber: Int, date: String,monthText: String?,var isAlreadyMarked:Boolean):VerticalDayModel(dayText, dateNumber, date,monthText) {
    /**
     * Shorter form that passes null for monthText.
     */
    constructor(dayText: String, dateNumber: Int, date: String, isAlreadyMarked: Boolean) : this(dayText, dateNumber, date, null, isAlreadyMarked)
}
