package stats

import mvp.BasePresenter2

/** StoreTestStatsActivity's presenter: the student's first and last attempt of a course test. */
interface Presenter<V : TestStatsView> : BasePresenter2<V> {
    fun fetchTestStats(courseId: Int, batchTestId: String, contentId: Int)
}
