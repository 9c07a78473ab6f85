/*
 * Lists the selected tutor's students and opens a student's dues on tap. The injected
 * FeeListPresenter is attached in onCreateView and detached in onDestroyView, so its callbacks
 * reach this view only between those two calls. A swipe-to-refresh runs loadData, which asks the
 * presenter for students; the presenter answers through onStudentsLoaded. That callback refills
 * the list the adapter reads and shows or hides the empty text.
 */
package co.valmera.app.ui.tutor.feemanagement.students

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting.PaymentsListingActivity
import databinding.FragmentFeeTransactionsBinding
import feepayments.FeeListPresenter
import feepayments.FeeListView
import javax.inject.Inject

/** The fee dashboard's Students tab (caretakers): the chosen tutor's students; a tap opens the student's dues. */
class BatchStudentsFragment : BaseFragment(), FeeListView {

    /** What the host (the dashboard) implements: the tab shown. */
    interface BatchStudentsListener {
        fun onTabSelected(pos: Int)
    }

    @Inject
    lateinit var presenter: FeeListPresenter<FeeListView>

    lateinit var binding: FragmentFeeTransactionsBinding
    /**
     * Owned by the fragment and read directly by the adapter, so any change to it must be followed
     * by a notify call on the adapter.
     */
    private val students = ArrayList<StudentBaseModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentFeeTransactionsBinding.inflate(inflater, container, false)
        // Injection has to come before attachView: presenter is lateinit and throws if it is read
        // before it is set.
        getFragmentComponent().inject(this)
        presenter.attachView(this)
        return binding.root
    }

    override fun setupViews(view: View) {
        binding.swipeRefresh.setOnRefreshListener { loadData() }
        binding.rvFees.layoutManager = LinearLayoutManager(context)
        // Has a single view type and no copy of the data: it sizes and binds from the students
        // field as it stands at each call.
        binding.rvFees.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = students.size

            // The platform's simple_list_item_1 has a TextView as its root, which is why
            // onBindViewHolder casts itemView to TextView.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val student = students[position]
                (holder.itemView as TextView).text = student.name
                // The listener is replaced on every bind, so a recycled row always opens the
                // student it currently shows.
                holder.itemView.setOnClickListener { openDues(student) }
            }
        }
    }

    override fun loadData() {
        // The loaded flag is set before the request and stays set even if the request fails.
        setDataLoaded(true)
        presenter.fetchStudents()
    }

    override fun onStudentsLoaded(students: ArrayList<StudentBaseModel>) {
        binding.swipeRefresh.isRefreshing = false
        // Clears and refills the same list object, because the adapter holds a reference to this
        // field rather than to the incoming list.
        this.students.clear()
        this.students.addAll(students)
        binding.rvFees.adapter!!.notifyDataSetChanged()
        // Checks the incoming list, which matches this.students once the copy above is done.
        binding.tvEmpty.visibility = if (students.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openDues(student: StudentBaseModel) {
        // When the fragment is detached there is no context, and the tap does nothing.
        val context: Context = context ?: return
        // When the student has no name, the title falls back to the R.string.unpaid text.
        startActivity(PaymentsListingActivity.createIntent(context, 1, student.name ?: getString(R.string.unpaid), "due", student.id, null))
    }

    // BaseFragment's messages and loading serve FeeListView too.
    override fun showToast(message: String?) = super<BaseFragment>.showToast(message)

    override fun showMessage(resId: Int) = super<BaseFragment>.showMessage(resId)

    override fun onError(message: String?) = super<BaseFragment>.onError(message)

    override fun showLoading() = super<BaseFragment>.showLoading()

    override fun hideLoading() = super<BaseFragment>.hideLoading()

    override fun isNetworkAvailable() = super<BaseFragment>.isNetworkAvailable()

    override fun onDestroyView() {
        // Detaches before super so the presenter stops calling into a view whose binding now
        // refers to destroyed views.
        presenter.detachView()
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance() = BatchStudentsFragment()
    }
}
