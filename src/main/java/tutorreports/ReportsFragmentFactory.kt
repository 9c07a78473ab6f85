package tutorreports

import androidx.fragment.app.Fragment
import reports.ReportsFragment

/** The tutor's reports page, as DynamicScreenActivity shows it alone. */
object ReportsFragmentFactory {

    fun newInstance(performApiWork: Boolean): Fragment = ReportsFragment.newInstance(performApiWork)
}
