/*
 * Shows the class timings of one weekday tab of a batch and lets permitted users add, edit or
 * remove classes. Arguments written by newInstance are read back in onAttach. setUp then injects
 * and attaches the presenter, which answers through the view callbacks by showing either the
 * timings list or an empty state. Adding a class builds an intent and hands it to the host
 * activity. Edit and remove go through a bottom sheet keyed by list position; edit returns through
 * request code 9435 and triggers a reload.
 */
package co.valmera.app.ui.tutor.batchTimings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import analytics.AnalyticsTracker
import co.valmera.app.ui.base.BaseFragment
import bottomsheet.BottomSheetActionListener
import bottomsheet.BottomSheetHelper
import co.valmera.app.R
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.tutor.createclass.CreateClassActivity
import co.valmera.app.ui.tutor.createclass.UpdateClassActivity
import databinding.FragmentBatchClassesBinding
import dialogs.ConfirmDialog
import timetable.BatchClassesPresenter
import timetable.BatchClassesView
import timings.TimingsAdapter
import utils.AppConstants
import utils.ErrorLogger
import utils.ImageLoader

import javax.inject.Inject

/**
 * The presenter calls back into this class as BatchClassesView, and the bottom sheet reports
 * choices through BottomSheetActionListener.
 */
class BatchClassesFragment : BaseFragment(), BatchClassesView, BottomSheetActionListener {
    @Inject
    lateinit var presenter: BatchClassesPresenter<BatchClassesView>
    private lateinit var binding: FragmentBatchClassesBinding

    /**
     * Stays false until onAttach reads the arguments; it decides whether the add buttons show and,
     * with isSystemUser, whether edit, remove and create are allowed.
     */
    private var canEdit: Boolean = false
    private var bottomSheet: BottomSheetHelper? = null

    /**
     * -1 marks an id as absent: getAnalyticsParams and trackEvent test batchId against it, and
     * openCreateClass refuses a courseId of -1.
     */
    private var tabId = -1
    private var batchId = -1
    private var courseId = -1
    private var batchOwnerId = -1
    private var batchOwnerUid = -1
    private var batchOwnerName = ""
    private var batchCode = ""
    private var batchName = ""
    /**
     * Holds the host activity, checked in onAttach, so openCreateClass can hand its intent over
     * instead of starting the activity itself.
     */
    private var listener: OnClassActionListener? = null

    interface OnClassActionListener {
        fun onCreateClassIntent(intent: Intent)
    }

    companion object {
        /**
         * Each key written here must match the one read in onAttach. If only one side is renamed,
         * that field silently keeps its default.
         */
        fun newInstance(tabId: Int, batchId: Int, courseId: Int, batchCode: String, batchName: String,
                        batchOwnerId: Int, canEdit: Boolean, batchOwnerName: String, batchOwnerUid: Int):
                BatchClassesFragment {
            val args = Bundle()
            args.putInt("EXTRA_TAB_ID", tabId)
            args.putInt("EXTRA_BATCH_ID", batchId)
            args.putInt("EXTRA_COURSE_ID", courseId)
            args.putString("EXTRA_BATCH_CODE", batchCode)
            args.putString("EXTRA_BATCH_NAME", batchName)
            args.putInt("EXTRA_BATCH_OWNER_ID", batchOwnerId)
            args.putInt("EXTRA_BATCH_OWNER_UID", batchOwnerUid)
            args.putString("EXTRA_BATCH_OWNER_NAME", batchOwnerName)
            args.putBoolean("EXTRA_CAN_EDIT", canEdit)

            val fragment = BatchClassesFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Marks data as loaded as soon as the request is issued, not when results arrive, so setUp
     * will not fetch again even if this fetch fails; pull-to-refresh and onRetry still can.
     */
    override fun loadTimings() {
        presenter.fetchTimings(tabId, batchId)
        setDataLoaded(true)
    }

    /**
     * attachPresenter has to run first because it injects the lateinit presenter that loadTimings
     * and the click handlers use.
     */
    override fun setUp(view: View) {
        attachPresenter()
        binding.rvRvCourses.layoutManager = LinearLayoutManager(context)
        bottomSheet = BottomSheetHelper(childFragmentManager, this)
        // Load only once the page is visible and nothing has been loaded yet
        if (isVisibleToUser && !isDataLoaded()) {
            loadTimings()
        }

        binding.srlRefresh.setOnRefreshListener {
            loadTimings()
        }

        binding.btnAdd.setOnClickListener {
            trackEvent("batch_timetable_add_class_click")
            openCreateClass()
        }
        binding.llEmptyView.btnAddToBatch.setOnClickListener {
            val params = getAnalyticsParams()
            AnalyticsTracker.logEvent("Timetable_add new class click", params, requireContext())
            openCreateClass()
        }
        // This hides the buttons only at setup; showTimings and showEmptyState set their
        // visibility again from canEdit whenever data arrives.
        if (!canEdit) {
            binding.llEmptyView.btnAddToBatch.visibility = View.GONE
            binding.btnAdd.hide()
        }
    }

    /**
     * Skips the call when a user pull has already started the spinner.
     */
    override fun showRefresh() {
        if (!binding.srlRefresh.isRefreshing) {
            binding.srlRefresh.setRefreshing(true)
        }
    }

    override fun hideRefresh() {
        binding.srlRefresh.setRefreshing(false)
    }

    /**
     * Presenter progress is shown as the swipe-refresh spinner rather than a separate indicator.
     */
    override fun hideProgress() {
        hideRefresh()
    }

    override fun showProgress() {
        showRefresh()
    }

    // BaseFragment's messages and loading serve BatchClassesView too.
    override fun showToast(message: String?) = super<BaseFragment>.showToast(message)

    override fun showMessage(resId: Int) = super<BaseFragment>.showMessage(resId)

    override fun onError(message: String?) = super<BaseFragment>.onError(message)

    override fun showLoading() = super<BaseFragment>.showLoading()

    override fun hideLoading() = super<BaseFragment>.hideLoading()

    override fun isNetworkAvailable() = super<BaseFragment>.isNetworkAvailable()

    /**
     * With batchId 12 and code "B1" the map holds BatchId=12 and BatchCode="B1"; with batchId -1
     * it holds only CourseId. tutorId is added only when isTutorThings is true.
     */
    private fun getAnalyticsParams(): HashMap<String, Any> {
        return HashMap<String, Any>().apply {
            if (batchId != -1) {
                put("BatchId", batchId)
                put("BatchCode", batchCode)
            } else {
                put("CourseId", courseId)
            }
            if (presenter.isTutorThings()) {
                put("tutorId", presenter.getDataManager().getTutorId())
            }
        }
    }

    /**
     * A new adapter is built over the presenter's current list on every call, so each reload
     * replaces the old one. Rows are editable only when isTutorThings and canEdit are both true.
     */
    override fun showTimings() {

        binding.llEmptyView.llEmptyState.visibility = View.GONE
        binding.rvRvCourses.visibility = View.VISIBLE
        binding.llEmptyView.btnAddToBatch.visibility = View.GONE
        if(canEdit) {
            binding.btnAdd.show()
        } else {
            binding.btnAdd.hide()
        }
        val adapter = TimingsAdapter(requireContext(), presenter.getTimings(), GridLayoutManager.VERTICAL,
            if (presenter.isTutorThings()) canEdit else false)


        adapter.setListener(this)
        binding.rvRvCourses.adapter = adapter
    }

    /**
     * Ids 1 and 2 are matched in onBottomSheetItemClick, and the row position travels as the
     * string extra that is parsed back there.
     */
    override fun showClassOptions(pos: Int) {
        val options = arrayListOf<MyBottomSheetDTO>()
        options.add(MyBottomSheetDTO(getString(R.string.edit_class), R.drawable.ic_edit_pencil_grey, 1))
        options.add(MyBottomSheetDTO(getString(R.string.remove_class), R.drawable.ic_chat_delete_new, 2))

        bottomSheet?.showBottomSheet(options, pos.toString())
    }


    override fun showEmptyState() {
        binding.llEmptyView.llEmptyState.visibility = View.VISIBLE
        binding.rvRvCourses.visibility = View.GONE
        // Forces the empty-state image to a 112dp square, converted to pixels by
        // ImageLoader.dpToPx.
        binding.llEmptyView.ivEmpty.layoutParams = LinearLayout.LayoutParams(ImageLoader.dpToPx(112f), ImageLoader.dpToPx(112f))
        binding.llEmptyView.ivEmpty.setImageResource(R.drawable.ic_calendar_outline)
        binding.llEmptyView.tvNoDataHeading.text = getString(R.string.no_classes)

        if (presenter.isTutorThings() && canEdit) {
            binding.llEmptyView.tvNoDataDescription.text = getString(R.string.click_add_to_create_class)
            binding.llEmptyView.tvNoDataDescription.visibility = View.VISIBLE
        } else {
            binding.llEmptyView.tvNoDataDescription.visibility = View.GONE

        }
        binding.llEmptyView.btnAddToBatch.text = getString(R.string.add_classes)

        // In the empty state the in-view button takes over from the floating add button, and only
        // for editors.
        binding.btnAdd.hide()
        if (canEdit) {
            binding.llEmptyView.btnAddToBatch.visibility = View.VISIBLE
        } else {
            binding.llEmptyView.btnAddToBatch.visibility = View.GONE
        }
    }

    override fun onRetry() {
        loadTimings()
    }

    /**
     * Two gates: the user needs canEdit, or the presenter must accept the batch owner as a system
     * user. After that, a courseId of -1 or equal to YesNo.NO.value stops with a toast asking for
     * a course first.
     */
    private fun openCreateClass() {

        if (!canEdit && !presenter.isSystemUser(batchOwnerId)) {
            showMessage(R.string.no_permission)
            return
        }

        if (courseId == -1 || courseId == AppConstants.YesNo.NO.value) {
            showToast(getString(R.string.please_add_course_subject))
            return
        }
        val createClassIntent = Intent(requireContext(), CreateClassActivity::class.java)
        createClassIntent.apply {
            putExtra("PARAM_BATCH_CODE", batchCode)
            putExtra("PARAM_BATCH_NAME", batchName)
            putExtra("PARAM_COURSE_ID", courseId)
            putExtra("PARAM_BATCH_ID", batchId)
            putExtra("PARAM_BATCH_OWNER_ID", batchOwnerId)
            putExtra("PARAM_BATCH_OWNER_NAME", batchOwnerName)
            putExtra("PARAM_BATCH_OWNER_UID", batchOwnerUid)
            // Tab index 0 to 6 maps to Sunday through Saturday, so tabId 3 preselects Wednesday;
            // any other value falls back to Monday.
            when (tabId) {
                0 -> {
                    putExtra("PARAM_DAY_SELECTED", AppConstants.WeekDay.SUNDAY.dayNumber)
                    putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.sunday))
                }
                1 -> {
                    putExtra("PARAM_DAY_SELECTED", AppConstants.WeekDay.MONDAY.dayNumber)
                    putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.monday))
                }
                2 -> {
                    putExtra("PARAM_DAY_SELECTED", AppConstants.WeekDay.TUESDAY.dayNumber)
                    putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.tuesday))
                }
                3 -> {
                    putExtra("PARAM_DAY_SELECTED", AppConstants.WeekDay.WEDNESDAY.dayNumber)
                    putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.wednesday))
                }
                4 -> {
                    putExtra("PARAM_DAY_SELECTED", AppConstants.WeekDay.THURSDAY.dayNumber)
                    putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.thursday))
                }
                5 -> {
                    putExtra("PARAM_DAY_SELECTED", AppConstants.WeekDay.FRIDAY.dayNumber)
                    putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.friday))
                }
                6 -> {
                    putExtra("PARAM_DAY_SELECTED", AppConstants.WeekDay.SATURDAY.dayNumber)
                    putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.saturday))
                }
                else -> {
                    putExtra("PARAM_DAY_SELECTED", AppConstants.WeekDay.MONDAY.dayNumber)
                    putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.monday))
                }
            }


        }
        // The create activity is never started here; the host decides how to launch it.
        listener?.onCreateClassIntent(createClassIntent)
    }

    /**
     * The extra is the position string set in showClassOptions; a null extra gives -1.
     */
    override fun onBottomSheetItemClick(item: MyBottomSheetDTO, extra: String?) {
        val pos = extra?.toInt() ?: -1

        // Same permission rule as openCreateClass, reported as a long toast instead of
        // showMessage.
        if (!canEdit && !presenter.isSystemUser(batchOwnerId)) {
            Toast.makeText(context, R.string.no_permission, Toast.LENGTH_LONG).show()
            return
        }
        when (item.id) {
            2 -> {
                val params = getAnalyticsParams()
                AnalyticsTracker.logEvent("Timetable_remove class click", params, requireContext())
                bottomSheet?.dismiss()
                val timingId = presenter.getTimings()[pos].id
                ConfirmDialog(requireContext(), 1, R.drawable.ic_delete_dialog,
                    getString(R.string.remove_confirmation), getString(R.string.are_you_sure_to_delete_class),
                    getString(R.string.yes_remove), object : ConfirmDialog.ConfirmDialogListener {
                        // Cancelling only closes the dialog; the bottom sheet was already
                        // dismissed before it opened.
                        override fun onNegativeClick(reqCode: Int) {
                        }

                        override fun onPositiveClick(reqCode: Int) {
                            // The timing was looked up when the remove option was chosen, so a
                            // reload while the dialog is open does not change which class is removed.
                            presenter.deleteTiming(timingId)
                        }
                    }).show()
            }
            // Passes the whole timing at the chosen position to UpdateClassActivity; the 9435
            // result is handled in onActivityResult.
            1 -> {
                val params = getAnalyticsParams()
                AnalyticsTracker.logEvent("Timetable_edit class click", params, requireContext())
                val updateClassIntent = Intent(context, UpdateClassActivity::class.java)
                updateClassIntent.apply {
                    putExtra("PARAM_BATCH_CODE", batchCode)
                    putExtra("PARAM_COURSE_ID", courseId)
                    putExtra("PARAM_BATCH_ID", batchId)
                    putExtra("PARAM_BATCH_OWNER_ID", batchOwnerId)
                    putExtra("PARAM_BATCH_OWNER_UID", batchOwnerUid)
                    putExtra("PARAM_BATCH_OWNER_NAME", batchOwnerName)
                    putExtra("PARAM_TIMING", presenter.getTimings()[pos])
                }
                startActivityForResult(updateClassIntent, 9435)
            }
        }
    }

    /**
     * Any exception while building or logging the event is caught and logged, so the add-button
     * click still goes on to openCreateClass. The tutor id here comes from getLoggedInUser, not
     * from the data manager used in getAnalyticsParams.
     */
    private fun trackEvent(event: String) {
        try {
            val attrMap = HashMap<String, Any>()
            if (presenter.isTutorThings()) {
                attrMap.put("tutor_id", presenter.getLoggedInUser().id)
            }
            if (batchId != -1) {
                attrMap.put("batch_id", batchId)
            }
            attrMap.put("batch_name", batchName)
            attrMap.put("screen_name", "batch_classes_screen")
            AnalyticsTracker.logEvent(event, attrMap, requireContext())
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

    }

    /**
     * Injection must come before attachView because presenter is lateinit and reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private fun attachPresenter() {
        getFragmentComponent()?.inject(this)
        presenter.attachView(this)
    }

    /**
     * Only a successful return from the edit screen reloads; other request codes and cancelled
     * results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9435 && resultCode == Activity.RESULT_OK)
            loadTimings()
    }

    /**
     * Throws unless the host implements OnClassActionListener. Missing int arguments come back
     * from Bundle.getInt as 0, not the fields' -1 default, while missing strings fall back to "".
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is OnClassActionListener) {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        listener = context
        arguments?.let {
            tabId = it.getInt("EXTRA_TAB_ID")
            batchId = it.getInt("EXTRA_BATCH_ID")
            courseId = it.getInt("EXTRA_COURSE_ID")
            batchOwnerId = it.getInt("EXTRA_BATCH_OWNER_ID")
            batchOwnerUid = it.getInt("EXTRA_BATCH_OWNER_UID")
            batchOwnerName = it.getString("EXTRA_BATCH_OWNER_NAME", "")
            batchCode = it.getString("EXTRA_BATCH_CODE", "")
            batchName = it.getString("EXTRA_BATCH_NAME", "")
            canEdit = it.getBoolean("EXTRA_CAN_EDIT", false)
        }
    }

    /**
     * The binding is assigned only here, so every view access in setUp and the view callbacks
     * depends on this having run.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentBatchClassesBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The presenter stays attached until the fragment itself is destroyed, not just until its view
     * is.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
