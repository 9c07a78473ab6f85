package timetable

import mvp.BaseView

/** What BatchClassesPresenter tells one weekday page of a batch's timetable (BatchClassesFragment). */
interface BatchClassesView : BaseView {

    /** Loads the day's timings (again). */
    fun loadTimings()

    fun showRefresh()

    fun hideRefresh()

    fun showProgress()

    fun hideProgress()

    /** The day's timings are in the presenter. */
    fun showTimings()

    /** The day has no timings. */
    fun showEmptyState()

    /** The options (edit, remove) of the timing at [pos] of the list. */
    fun showClassOptions(pos: Int)

    /** The user asks to load again after a failure. */
    fun onRetry()
}
