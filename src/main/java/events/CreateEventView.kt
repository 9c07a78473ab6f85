package events

import co.valmera.app.data.model.base.BatchBaseModel
import mvp.BaseView

/** What CreateEventPresenter tells the timetable event screen (CreateEventActivity). */
interface CreateEventView : BaseView {

    /** The batches an event can be for, to pick from. */
    fun onBatchesSelected(batches: ArrayList<BatchBaseModel>?)

    /** There are no batches to pick from. */
    fun onBatchSelectionError()

    /** The event was created. */
    fun onEventCreated(shouldSendNotification: Boolean, batchType: Boolean?)

    /** The event was changed. */
    fun onEventUpdated()
}
