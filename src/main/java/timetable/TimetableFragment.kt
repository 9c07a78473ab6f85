package timetable

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.tutor.home.timetable.create.CreateEventActivity
import databinding.FragmentTabPageBinding

/**
 * A home's timetable tab: the classes and events of the user's batches. The build has no call
 * that lists them yet, so the page says none are scheduled; a tutor's add button creates an event.
 */
class TimetableFragment : BaseFragment() {

    /** The tutor home. */
    interface Callback

    /** The student and parent homes, and DynamicScreenActivity. */
    interface TimetableFragmentListener

    private var binding: FragmentTabPageBinding? = null

    companion object {
        @JvmOverloads
        fun newInstance(performApiWork: Boolean = false): TimetableFragment {
            val fragment = TimetableFragment()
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
        refreshTimetable()
    }

    override fun loadData() = refreshTimetable()

    fun refreshTimetable() {
        binding?.tvMessage?.setText(R.string.tab_no_events)
        setDataLoaded(true)
    }

    fun refresh() = refreshTimetable()

    /** The tutor home's add button on this tab. */
    fun onAddClicked() {
        startActivity(Intent(requireContext(), CreateEventActivity::class.java))
    }
}
