/*
 * Open, mutable holder for one day shown in a vertical calendar list.
 */
package co.valmera.app.data.model.calendarview

open class VerticalDayModel(
    var dayText: String,
    var dateNumber: Int,
    var date: String,
    var monthText : String?= null
)
