package co.valmera.app.ui.tutor.createclass

import mvp.BaseView

/** What CreateClassPresenter tells the class scheduling and class editing screens (each takes the calls it needs). */
interface CreateClassView : BaseView {

    /** The batch's subjects and faculties are in the presenter. */
    fun onTimingsLoaded() {}

    /** The batch offers no subject or faculty to pick. */
    fun showEmptyState() {}

    /** The batch has no subject yet. */
    fun onSubjectsEmpty() {}

    /** The presenter picked a subject (the batch's only one). */
    fun showSelectedSubject() {}

    /** The presenter picked a faculty (the batch owner by default). */
    fun showSelectedFaculty() {}

    /** Saving the timings failed. */
    fun onTimingError() {}

    /** New classes were scheduled. */
    fun onClassCreated() {}

    /** An existing class was changed. */
    fun onClassSaved() {}
}
