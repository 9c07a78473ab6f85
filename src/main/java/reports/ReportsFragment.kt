package reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.ui.base.BaseFragment
import databinding.FragmentTabPageBinding

/**
 * A home's reports tab (the tutor's reports, a student's or a parent's). The build has no call
 * that gives reports yet, so the page says there are none.
 */
class ReportsFragment : BaseFragment() {

    private var binding: FragmentTabPageBinding? = null

    companion object {
        @JvmOverloads
        fun newInstance(performApiWork: Boolean = false): ReportsFragment {
            val fragment = ReportsFragment()
            fragment.arguments = Bundle().apply { putBoolean("PARAM_PERFORM_API_WORK", performApiWork) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTabPageBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun setupViews(view: View) {
        loadData()
    }

    override fun loadData() {
        binding?.tvMessage?.setText(R.string.tab_no_reports)
        setDataLoaded(true)
    }

    /** The tab has been selected in the home: the page is shown again. */
    fun onTabSelected() = loadData()
}
