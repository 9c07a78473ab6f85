package ng

import co.valmera.app.data.model.tests.TestSections
import co.valmera.app.ui.base.BaseFragment

/** A test's sections step; the edit screen takes its choice through [SectionsListener]. */
class TestSectionsFragment : BaseFragment() {

    /** The chosen sections, the number of questions, and whether sections may carry bands. */
    interface SectionsListener {
        fun onSectionsSelected(sections: ArrayList<TestSections>, questionCount: String, isSectionBandingAllowed: Boolean) {}
    }
}
