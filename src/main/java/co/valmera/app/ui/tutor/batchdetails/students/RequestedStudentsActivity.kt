/*
 * Shows the join requests for a batch or course in a students list fragment, with a delayed search
 * box and an accept-all action. onCreate reads the intent extras, forces the status to requested,
 * then creates the fragment and wires up the search view. The fragment calls back through the
 * listener to set the header count, show or hide the accept-all view and ask whether actions are
 * allowed. Typed queries wait 500 ms on a Timer thread, are posted back through a Handler, and are
 * then pushed into the fragment's presenter before a reload.
 */
package co.valmera.app.ui.tutor.batchdetails.students

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import co.valmera.app.R
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.ui.base.BaseActivity
import utils.AppConstants
import databinding.ActivityRequestedStudentsBinding
import dialogs.ConfirmDialog
import utils.toVisibility
import java.util.Timer
import java.util.TimerTask

class RequestedStudentsActivity : BaseActivity(),
    BatchStudentsFragment2.BatchStudentsListener {
    private var batchCode: String? = null
    private var batchName: String? = null
    private var batchShareMessage: String? = null
    private var batchId = 0
    private var batchOwnerId = 0
    private var courseId = 0
    private var isOnlineBatch = false
    private var isOnlineCourse = false
    var isBatchPremium = false
    private var coownerSettings: BatchCoownerSettings? = null

    private lateinit var studentsFragment: BatchStudentsFragment2

    /**
     * The default is CURRENT, but onCreate overwrites it with REQUESTED before setupFragment runs,
     * so the fragment and every reload use the requested status.
     */
    private var studentsType: String = AppConstants.StudentsStatus.CURRENT.value

    /**
     * A new Timer is made on each keystroke because a cancelled java.util.Timer cannot schedule
     * further tasks.
     */
    private var searchTimer: Timer = Timer()
    /**
     * The Handler is built when the activity is constructed on the main thread, so its posted work
     * runs on the UI thread and not on the Timer's background thread.
     */
    private val searchHandler = Handler()

    private lateinit var binding: ActivityRequestedStudentsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRequestedStudentsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        batchName = intent.getStringExtra("PARAM_BATCH_NAME")
        batchShareMessage = intent.getStringExtra("PARAM_BATCH_SHARE_MESSAGE")
        // A value of -1 means no batch was passed, and setupFragment then builds a course-based
        // fragment instead.
        batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
        batchOwnerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
        isOnlineBatch = intent.getBooleanExtra("PARAM_IS_ONLINE_BATCH", false)
        coownerSettings = intent.getParcelableExtra("param_coowner_settings")
        studentsType = AppConstants.StudentsStatus.REQUESTED.value
        courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        isOnlineCourse = intent.getBooleanExtra("PARAM_IS_ONLINE_COURSE", false)
        isBatchPremium = intent.getBooleanExtra("PARAM_IS_BATCH_PREMIUM", false)

        injectDependencies()
        // This assigns the lateinit studentsFragment, which the search callbacks read, so it has
        // to run before any query can arrive.
        setupFragment()

        binding.acceptAllView.setOnClickListener {
            showAcceptAllDialog()
        }
    }

    private fun showAcceptAllDialog() {
        val dialog = ConfirmDialog(
            this,
            1,
            R.drawable.ic_alert_dialog,
            getString(R.string.accept_all_requests),
            getString(R.string.all_students_will_be_added),
            getString(R.string.accept_all),
            object : ConfirmDialog.ConfirmDialogListener {
                // The fragment is looked up by the tag that setupFragment registers, rather than
                // through the studentsFragment field.
                override fun onPositiveClick(requestCode: Int) {
                    (supportFragmentManager.findFragmentByTag("STUDENTS_FRAGMENT_TAG") as BatchStudentsFragment2).refreshStudents()
                }

                override fun onNegativeClick(requestCode: Int) {

                }

            },
            true,
            "",
            true
        )
        // Because the dialog is not cancelable, only its buttons close it.
        dialog.setCancelable(false)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    override fun setProgressVisible(isVisible: Boolean) {
        // The fragment's progress callback is used to set the visibility of the accept-all view.
        binding.acceptAllView.visibility = isVisible.toVisibility()
    }

    companion object

    private fun injectDependencies() {
        getActivityComponent().inject(this)
    }

    private fun setupSearchView() {
        val activeSearchEditText =
            binding.layoutSearch.searchView.findViewById<View>(androidx.appcompat.R.id.search_plate)
        activeSearchEditText?.setBackgroundColor(resources.getColor(R.color.white))
        binding.layoutSearch.searchView.setOnSearchClickListener {
            binding.layoutSearch.titleView.visibility = View.GONE
        }
        binding.layoutSearch.searchView.setOnCloseListener {
            binding.layoutSearch.titleView.visibility = View.VISIBLE
            // Returning false lets SearchView carry out its default close handling after the title
            // is shown again.
            return@setOnCloseListener false
        }
        binding.layoutSearch.searchView.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                if (TextUtils.isEmpty(newText)) {
                    searchTimer.cancel()
                    // The cleared query only triggers an unfiltered reload when the search view
                    // has a nonzero width. A pending delayed search has already been cancelled
                    // above either way.
                    if (binding.layoutSearch.searchView.width > 0) {
                        studentsFragment.presenter?.setSearchText(null)
                        studentsFragment.loadStudents(
                            true,
                            studentsType
                        )
                    }
                } else {
                    // Restart the delay so the search runs only after typing pauses
                    searchTimer.cancel()
                    searchTimer = Timer()
                    // For example, typing "a" and then "b" within 500 ms cancels the "a" task, so
                    // only one search runs, for "ab", 500 ms after the last keystroke.
                    searchTimer.schedule(SearchTask(this@RequestedStudentsActivity, newText), 500)
                }
                return true
            }
        })
    }

    private fun setupFragment() {
        binding.layoutSearch.root.setOnClickListener {
            // Tapping anywhere in the search container expands a collapsed search view and hides
            // the title.
            if (binding.layoutSearch.searchView.isIconified) {
                binding.layoutSearch.titleView.visibility = View.GONE
                binding.layoutSearch.searchView.isIconified = false
            }
        }
        setupSearchView()

        val transaction = supportFragmentManager.beginTransaction()
        // A batch id of -1 selects the course variant, which takes the course id and the
        // online-course flag instead of the batch details.
        studentsFragment = if (batchId != -1) {
            BatchStudentsFragment2.newBatchInstance(
                batchShareMessage,
                batchCode,
                batchName,
                batchId,
                batchOwnerId,
                isOnlineBatch,
                studentsType,
                coownerSettings,
                true,
                false,
                true
            )
        } else {
            BatchStudentsFragment2.newCourseInstance(
                isOnlineCourse,
                courseId,
                studentsType,
                coownerSettings,
                true,
                false
            )
        }
        // This tag is the one the accept-all dialog uses to find the fragment again.
        transaction.replace(R.id.frame_layout, studentsFragment, "STUDENTS_FRAGMENT_TAG")
            .addToBackStack("STUDENTS_FRAGMENT_TAG")
        transaction.commit()
    }

    override fun isActionAllowed(): Boolean {
        // This comes from the premium extra, which defaults to false when the extra is absent.
        return this.isBatchPremium
    }

    override fun updateStudentCount(studentsCount: Int) {
        // A count above zero shows the formatted label with the number, while zero or a negative
        // count shows the plain label.
        if (studentsCount > 0) {
            binding.joinRequestsText.text =
                getString(R.string.join_requests_count, studentsCount)
        } else
            binding.joinRequestsText.text =
                getString(R.string.join_requests)
    }

    /**
     * This runs on the Timer's thread and keeps a strong reference to the activity until it fires
     * or is cancelled.
     */
    internal class SearchTask constructor(
        activity: RequestedStudentsActivity,
        private val newText: String
    ) :
        TimerTask() {
        private val activity: RequestedStudentsActivity =
            activity
        override fun run() {
            // The work is moved to the main thread because it touches the fragment and its
            // presenter.
            activity.searchHandler.post {
                applySearchQuery(
                    newText,
                    activity
                )
            }
        }

        companion object {
            fun applySearchQuery(
                newText: String,
                activity: RequestedStudentsActivity
            ) {
                // If the presenter is null, the search text is not stored, but the reload still
                // runs with the current status.
                activity.studentsFragment.presenter?.setSearchText(newText)
                activity.studentsFragment.loadStudents(
                    true,
                    activity.studentsType
                )
            }
        }

    }

    /**
     * Back closes the whole activity rather than popping the fragment's back-stack entry, which
     * would otherwise leave the frame empty.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up button also closes the activity.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRetry() {
    }
}
