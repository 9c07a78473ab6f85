/*
 * Starts with the recipients passed in, ticked by id, and loads the course's users page by page
 * through RecommendReceiptViewModel. Each SUCCESS page is appended to users. Ticks live only in
 * selectedIds, which the list rebinds from. On Done, the ticked loaded users plus the still-ticked
 * preselected users not yet loaded go back under the same key they came in.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.ui.base.BaseActivity
import common.Status
import databinding.ActivityRecommendReceiptBinding
import databinding.ItemRecommendUserBinding

/**
 * Picks the students a course is recommended to (RecommendCourseActivity's recipients): the users
 * the server offers for the course, those chosen before ticked; Done returns the ticked ones as
 * "extra_selected_items".
 */
class RecommendReceiptActivity : BaseActivity() {

    private lateinit var binding: ActivityRecommendReceiptBinding
    private lateinit var viewModel: RecommendReceiptViewModel
    private val users = ArrayList<RecommendUser>()
    /**
     * Holds ids rather than users, so ticks last across page loads and rebinds. It is filled from
     * the preselected users before any page arrives.
     */
    private val selectedIds = HashSet<Int?>()
    /**
     * Kept so a chosen user whose page has not loaded is still returned on Done.
     */
    private val preselected = ArrayList<RecommendUser>()
    private var courseId = -1

    companion object {
        private const val EXTRA_COURSE_ID = "EXTRA_COURSE_ID"
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_TYPE = "EXTRA_TYPE"
        /**
         * The same key carries the incoming selection and the returned result.
         */
        private const val EXTRA_SELECTED = "extra_selected_items"

        /** type 1: several recipients may be chosen; otherwise one. */
        fun createIntent(context: Context, courseId: Int, title: String, type: Int, selected: ArrayList<RecommendUser>): Intent? =
            Intent(context, RecommendReceiptActivity::class.java)
                .putExtra(EXTRA_COURSE_ID, courseId)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_SELECTED, selected)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecommendReceiptBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = intent.getStringExtra(EXTRA_TITLE)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        courseId = intent.getIntExtra(EXTRA_COURSE_ID, -1)
        (intent.getSerializableExtra(EXTRA_SELECTED) as? ArrayList<*>)?.forEach { val u = it as RecommendUser; preselected.add(u); selectedIds.add(u.id) }
        // A missing type counts as 1, so several recipients may be chosen.
        val multiple = intent.getIntExtra(EXTRA_TYPE, 1) == 1

        binding.rvUsers.layoutManager = LinearLayoutManager(this)
        binding.rvUsers.adapter = UsersAdapter(multiple)
        binding.rvUsers.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Loads the next page when the list cannot scroll further down, no request is
                // running and the model reports more pages. The loading check stops repeated
                // scroll events from sending duplicate requests.
                if (!recyclerView.canScrollVertically(1) && !viewModel.isLoading() && viewModel.hasMorePages())
                    viewModel.fetchUsers(courseId)
            }
        })
        binding.btnDone.setOnClickListener {
            val chosen = ArrayList(users.filter { selectedIds.contains(it.id) })
            // Loaded users come first in list order, then the preselected ones not among them. For
            // example, preselected A(1) and B(2), a loaded page A, C(3) and C ticked gives [A, C,
            // B].
            chosen.addAll(preselected.filter { p -> selectedIds.contains(p.id) && users.none { it.id == p.id } })
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_SELECTED, chosen))
            finish()
        }

        viewModel = ViewModelProvider(this, vmFactory)[RecommendReceiptViewModel::class.java]
        viewModel.getUsersLiveData().observe(this) {
            when (it.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    // Pages are appended and duplicate users are not removed.
                    it.data?.data?.list?.let { page -> users.addAll(page) }
                    binding.rvUsers.adapter?.notifyDataSetChanged()
                }
                else -> hideLoading()
            }
        }
        // Loads the first page; later pages come from the scroll listener.
        viewModel.fetchUsers(courseId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up acts as back and sets no result, so the caller gets RESULT_CANCELED and keeps its
            // old recipients.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private inner class UsersAdapter(private val multiple: Boolean) : RecyclerView.Adapter<UsersAdapter.UserHolder>() {
        inner class UserHolder(val binding: ItemRecommendUserBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            UserHolder(ItemRecommendUserBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: UserHolder, position: Int) {
            val user = users[position]
            holder.binding.cbUser.text = user.name
            holder.binding.cbUser.isChecked = selectedIds.contains(user.id)
            holder.binding.cbUser.setOnClickListener {
                if (selectedIds.contains(user.id)) selectedIds.remove(user.id)
                else {
                    // In single mode, ticking clears every other id first, including preselected
                    // ones, so at most one stays ticked. The full rebind then clears their
                    // checkboxes.
                    if (!multiple) selectedIds.clear()
                    selectedIds.add(user.id)
                }
                notifyDataSetChanged()
            }
        }

        override fun getItemCount() = users.size
    }
}
