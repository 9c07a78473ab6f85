package stats

import co.valmera.app.data.model.tests.student.StudentTestStatsv2
import mvp.BaseView

/** A student's result screen for one test of a store course (StoreTestStatsActivity). */
interface TestStatsView : BaseView {
    fun showStudentTestStats(studentTestStats: StudentTestStatsv2)
}
