/*
 * Lets the user narrow a recipient pick with checkable lists of recipients, batches and courses,
 * plus an optional grid of app download options, storing each pick in a map keyed by id. Checks
 * flow from the adapters into onCheckChanged and onSelectionChanged. Download picks then go
 * through refreshSelectionState, which locks and clears the other filters. The batch and course
 * buttons open ShowAllFiltersActivity with request codes 200 and 201, and onActivityResult takes
 * back the chosen map under the same codes. Submit hands the lists and maps to
 * SelectRecipientActivity.applyRecipientSelection, then dismisses the dialog.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.filters.AppDownloads
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import utils.toVisibility
import databinding.SheetRecipientFilterBinding

/**
 * This bottom sheet lets the user filter recipients by type, batch, course and app download. The
 * maps passed in are edited in place, except when a result screen replaces the batch or course
 * map. Re-created by the fragment manager, the sheet starts with no filters and no picks.
 */
class FilterBottomSheet(
    recipientsList: List<UserType> = emptyList(),
    batchesList: List<UserType> = emptyList(),
    coursesList: List<UserType> = emptyList(),
    downloads: AppDownloads? = null,
    recipientsHash: HashMap<Int, UserType> = HashMap(),
    batchesHash: HashMap<Int, UserType> = HashMap(),
    coursesHash: HashMap<Int, UserType> = HashMap(),
    appDownloadsHash: HashMap<Int, UserType> = HashMap()
) : BottomSheetDialogFragment(),
    CheckableUserAdapter.CheckChangeListener,
    UserTypeAdapter.SelectionListener {

    /**
     * Shared with the download adapter through selectedUsers, so it is only cleared or edited,
     * never reassigned.
     */
    private val appDownloadsHash: HashMap<Int, UserType>
    /**
     * A var because onActivityResult can swap in the map returned by the full list screen; from
     * then on, edits land in that map and not in the one passed in.
     */
    private var batchesHash: HashMap<Int, UserType>
    /**
     * Replaced the same way, under request code 201.
     */
    private var coursesHash: HashMap<Int, UserType>
    /**
     * Taken from the downloads object and written into r's text when the download grid is built.
     */
    private var sectionName: String? = null

    private val fullAlpha = 1f
    private val dimmedAlpha = 0.4f

    /**
     * Filled in onCreateView; the cancel and submit buttons dismiss through it.
     */
    private var sheetDialog: Dialog? = null
    private lateinit var binding: SheetRecipientFilterBinding

    private var recipientsAdapter: CheckableUserAdapter? = null
    private var batchesAdapter: CheckableUserAdapter? = null
    private var coursesAdapter: CheckableUserAdapter? = null
    private var appDownloadsAdapter: UserTypeAdapter? = null

    /**
     * Mirror whether the download options at index 0 and 1 are picked; options at later positions
     * are stored but never lock other filters.
     */
    private var firstDownloadSelected = false
    private var secondDownloadSelected = false
    /**
     * Set in onCreateView before the lists are built; while it is false, no grid is built and
     * recipient checks leave download selection alone.
     */
    private var hasAppDownloads = false

    /**
     * The sheet's own copies, filled in init; onActivityResult reorders batches and courses here
     * without touching the caller's lists.
     */
    private val recipients = mutableListOf<UserType>()
    private val batches = mutableListOf<UserType>()
    private val courses = mutableListOf<UserType>()
    private val appDownloads = mutableListOf<UserType>()
    private val recipientsHash: HashMap<Int, UserType>

    /**
     * Exposed to the download adapter as isSelectionEnabled; it is false while any recipient is
     * checked and downloads exist.
     */
    private var recipientsSelectionEnabled = true
    /**
     * Read by each list's SelectionGate at tap time, so a change takes effect on the next tap
     * without rebuilding the adapters; recipientsEnabled gates the recipient list.
     */
    private var coursesEnabled = true
    private var batchesEnabled = true
    private var recipientsEnabled = true

    init {
        this.recipients.addAll(recipientsList)
        this.batches.addAll(batchesList)
        this.courses.addAll(coursesList)
        this.recipientsHash = recipientsHash
        this.batchesHash = batchesHash
        this.coursesHash = coursesHash
        downloads?.appDownloadsList?.let { appDownloads.addAll(it) }
        sectionName = downloads?.sectionName
        this.appDownloadsHash = appDownloadsHash
    }

    /**
     * Passes the possibly reordered lists and the current maps; if no activity is attached, only
     * the dismiss runs.
     */
    private fun onSubmitClicked(view: View) {
        (activity as SelectRecipientActivity?)?.applyRecipientSelection(
            recipients,
            batches,
            courses,
            appDownloads,
            recipientsHash,
            batchesHash,
            coursesHash,
            appDownloadsHash
        )
        sheetDialog?.dismiss()
    }

    private fun onCancelClicked(view: View) {
        sheetDialog?.dismiss()
    }

    private fun onBatchesFilterClicked(view: View) {
        // Opens the full batch list only when the adapter's onCheckBoxClicked reports canSelect; a
        // missing adapter or gate counts as blocked. The current map goes along under
        // SELECTED_IDS, the same key the result is read from.
        if (batchesAdapter?.onCheckBoxClicked?.canSelect() == true) {
            val intent = Intent(activity, ShowAllFiltersActivity::class.java)
            intent.putExtra("EXTRA_TYPE", 1)
            intent.putExtra("SELECTED_IDS", batchesHash)
            // Started on the host activity with code 200; onActivityResult here handles the result
            // under that code.
            activity?.startActivityForResult(intent, 200)
        }
    }

    private fun onCoursesFilterClicked(view: View) {
        // Same flow as batches, with type 2 and request code 201.
        if (coursesAdapter?.onCheckBoxClicked?.canSelect() == true) {
            val intent = Intent(activity, ShowAllFiltersActivity::class.java)
            intent.putExtra("EXTRA_TYPE", 2)
            intent.putExtra("SELECTED_IDS", coursesHash)
            activity?.startActivityForResult(intent, 201)
        }
    }

    /**
     * Empties every map in place and pushes the empty maps to the adapters. Download state is
     * reset only when downloads exist, and refreshSelectionState(false, false) then re-enables
     * every list at full alpha.
     */
    private fun onClearClicked(view: View) {
        recipientsHash.clear()
        recipientsAdapter?.setSelectedUsers(recipientsHash)

        batchesHash.clear()
        batchesAdapter?.setSelectedUsers(batchesHash)

        coursesHash.clear()
        coursesAdapter?.setSelectedUsers(coursesHash)

        if (hasAppDownloads) {
            firstDownloadSelected = false
            secondDownloadSelected = false
            recipientsSelectionEnabled = true
            binding.o.alpha = fullAlpha

            // Cleared before the notify so that the redraw sees no picks.
            appDownloadsHash.clear()
            appDownloadsAdapter?.notifyDataSetChanged()
            refreshSelectionState(firstDownloadSelected, secondDownloadSelected)
        }

        // Rewrites both count labels from the map sizes, which are 0 after a clear.
        binding.f.text = getString(R.string.batches_selected, batchesHash.size)
        binding.l.text = getString(R.string.courses_selected, coursesHash.size)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SheetRecipientFilterBinding.inflate(inflater, container, false)
        sheetDialog = dialog

        binding.apply {
            o.visibility = (appDownloads.isNotEmpty()).toVisibility()
            // Must be set here, before setupRecyclerViews, which builds the download grid only
            // when this is true.
            hasAppDownloads = appDownloads.isNotEmpty()

            j.visibility = (courses.isNotEmpty()).toVisibility()
            d.visibility = (batches.isNotEmpty()).toVisibility()
        }

        setupRecyclerViews()
        setupClickListeners()

        // Restores the lock for a sheet opened with recipients already picked, since
        // onCheckChanged sets it only on new checks.
        if (hasAppDownloads && recipientsHash.isNotEmpty()) {
            recipientsSelectionEnabled = false
            binding.o.alpha = dimmedAlpha
        }

        // This reapplies the download locks to the freshly built adapters. Both flags are read
        // from the stored download selection.
        firstDownloadSelected =
            appDownloads.getOrNull(0)?.let { appDownloadsHash.containsKey(it.id) } == true
        secondDownloadSelected =
            appDownloads.getOrNull(1)?.let { appDownloadsHash.containsKey(it.id) } == true
        // Runs after the adapters exist because it clears maps and pushes them to the adapters.
        // Stored picks that conflict are dropped: a stored first download with two stored batches
        // leaves the batch map empty and its label at 0.
        refreshSelectionState(firstDownloadSelected, secondDownloadSelected)

        // Set before the dialog shows, so the sheet opens fully expanded instead of at its peek
        // height.
        dialog?.setOnShowListener { expandBottomSheet(it) }
        return binding.root
    }

    private fun setupClickListeners() {
        binding.apply {
            i.setOnClickListener { onCancelClicked(it) }
            s.setOnClickListener { onBatchesFilterClicked(it) }
            t.setOnClickListener { onCoursesFilterClicked(it) }
            h.setOnClickListener { onClearClicked(it) }
            c.setOnClickListener { onSubmitClicked(it) }
        }
    }

    private fun setupRecyclerViews() {
        binding.apply {
            q.layoutManager = LinearLayoutManager(activity)
            // Adapter type 0 matches the recipient branch of onCheckChanged; types 1 and 2 below
            // match batches and courses. A null activity leaves the adapter null and the list
            // empty.
            recipientsAdapter = activity?.let {
                CheckableUserAdapter(
                    it,
                    recipients,
                    0,
                    true,
                    this@FilterBottomSheet,
                    object : CheckableUserAdapter.SelectionGate {
                        override fun canSelect(): Boolean = recipientsEnabled
                    })
            }
            // Hands over the current map, so the list shows picks that are already stored.
            recipientsAdapter?.setSelectedUsers(recipientsHash)
            q.adapter = recipientsAdapter

            e.layoutManager = LinearLayoutManager(activity)
            batchesAdapter = activity?.let {
                CheckableUserAdapter(it, batches, 1, false, this@FilterBottomSheet,
                    object : CheckableUserAdapter.SelectionGate {
                        override fun canSelect(): Boolean = batchesEnabled
                    })
            }
            batchesAdapter?.setSelectedUsers(batchesHash)
            e.adapter = batchesAdapter

            k.layoutManager = LinearLayoutManager(activity)
            coursesAdapter = activity?.let {
                CheckableUserAdapter(it, courses, 2, false, this@FilterBottomSheet,
                    object : CheckableUserAdapter.SelectionGate {
                        override fun canSelect(): Boolean = coursesEnabled
                    })
            }
            coursesAdapter?.setSelectedUsers(coursesHash)
            k.adapter = coursesAdapter

            if (hasAppDownloads) {
                // In a horizontal staggered grid the span count is the number of rows: two rows
                // for two or more options, one row for a single option.
                val spanCount = if (appDownloads.size > 1) 2 else 1
                b.layoutManager =
                    StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL)
                appDownloadsAdapter = activity?.let {
                    UserTypeAdapter(it, appDownloads, this@FilterBottomSheet)
                }
                b.adapter = appDownloadsAdapter
                r.text = sectionName
            }

            f.text = getString(R.string.batches_selected, batchesHash.size)
            l.text = getString(R.string.courses_selected, coursesHash.size)
        }
    }

    // type: 0 = recipients, 1 = batches, 2 = courses
    override fun onCheckChanged(position: Int, type: Int, isChecked: Boolean) {
        // position indexes the sheet's own list for the given type.
        when (type) {
            0 -> {
                if (isChecked) {
                    // A recipient check blocks download selection when downloads exist.
                    if (hasAppDownloads) {
                        recipientsSelectionEnabled = false
                        binding.o.alpha = dimmedAlpha
                    }
                    recipientsHash[recipients[position].id] = recipients[position]
                } else {
                    recipientsHash.remove(recipients[position].id)
                    if (hasAppDownloads) {
                        // Download selection comes back only when the last recipient is unchecked;
                        // with two checked, unchecking one keeps it off.
                        recipientsSelectionEnabled = recipientsHash.isEmpty()
                        if (recipientsHash.isEmpty()) {
                            binding.o.alpha = fullAlpha
                        }
                    }
                }
            }

            1 -> {
                if (isChecked) {
                    batchesHash[batches[position].id] = batches[position]
                } else {
                    batchesHash.remove(batches[position].id)
                }
                binding.f.text = getString(R.string.batches_selected, batchesHash.size)
            }

            2 -> {
                if (isChecked) {
                    coursesHash[courses[position].id] = courses[position]
                } else {
                    coursesHash.remove(courses[position].id)
                }
                binding.l.text = getString(R.string.courses_selected, coursesHash.size)
            }
        }
    }

    /**
     * Records or removes the pick by id; only positions 0 and 1 set the flags that
     * refreshSelectionState turns into locks.
     */
    override fun onSelectionChanged(position: Int, isSelected: Boolean) {
        if (isSelected) {
            appDownloadsHash[appDownloads[position].id] = appDownloads[position]
            when (position) {
                0 -> firstDownloadSelected = true
                1 -> secondDownloadSelected = true
            }
        } else {
            when (position) {
                0 -> firstDownloadSelected = false
                1 -> secondDownloadSelected = false
            }
            appDownloadsHash.remove(appDownloads[position].id)
        }
        refreshSelectionState(firstDownloadSelected, secondDownloadSelected)
    }

    /**
     * Implements UserTypeAdapter.SelectionListener; it turns false only through recipient checks
     * while downloads exist.
     */
    override val isSelectionEnabled: Boolean get() = recipientsSelectionEnabled

    override val selectedUsers: HashMap<Int, UserType> get() = appDownloadsHash

    /**
     * Starts from everything enabled and then applies one of three lock sets, so an earlier lock
     * never lingers. With both picked, all lists are locked and dimmed and the batch and course
     * maps are emptied. With only the first, batches and recipients are locked and batches
     * emptied, while courses stay open. With only the second, courses and recipients are locked
     * and courses emptied, while batches stay open. With neither, everything stays enabled.
     */
    private fun refreshSelectionState(firstSelected: Boolean, secondSelected: Boolean) {
        setFilterEnabled(true)
        if (firstSelected) {
            if (secondSelected) {
                setFilterEnabled(false)

                batchesHash.clear()
                batchesAdapter?.setSelectedUsers(batchesHash)

                coursesHash.clear()
                coursesAdapter?.setSelectedUsers(coursesHash)
            } else {
                // j, whose visibility follows the course list, keeps full alpha from
                // setFilterEnabled, because courses stay open in this case.
                binding.d.alpha = dimmedAlpha
                binding.p.alpha = dimmedAlpha
                batchesHash.clear()
                batchesAdapter?.setSelectedUsers(batchesHash)
                batchesEnabled = false
                recipientsEnabled = false
            }
        } else if (secondSelected) {
            binding.j.alpha = dimmedAlpha
            binding.p.alpha = dimmedAlpha
            coursesHash.clear()
            coursesAdapter?.setSelectedUsers(coursesHash)
            recipientsEnabled = false
            coursesEnabled = false
        }

        // The maps may have just been emptied, so both counts are rewritten.
        binding.f.text = getString(R.string.batches_selected, batchesHash.size)
        binding.l.text = getString(R.string.courses_selected, coursesHash.size)
    }

    /**
     * Sets all three gates and the alpha of d, j and p together; recipientsSelectionEnabled, which
     * gates downloads, is left alone.
     */
    private fun setFilterEnabled(enabled: Boolean) {
        val alpha = if (enabled) fullAlpha else dimmedAlpha
        recipientsEnabled = enabled
        batchesEnabled = enabled
        coursesEnabled = enabled
        binding.d.alpha = alpha
        binding.j.alpha = alpha
        binding.p.alpha = alpha
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A missing SELECTED_IDS extra keeps the current map; any other result code leaves
        // everything unchanged.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            batchesHash = (data?.getSerializableExtra("SELECTED_IDS") as HashMap<Int, UserType>?)
                ?: batchesHash
            binding.f.text = getString(R.string.batches_selected, batchesHash.size)

            // Moves each selected batch to the front: entries with the same id are removed, then
            // the map's value is inserted at index 0. For batches [A1, B2, C3] and a result {3:
            // C}, the list becomes [C3, A1, B2]. With several ids, the last key in HashMap order
            // ends up first, and picks absent from the list are added too.
            if (batchesHash.size > 0) {
                batchesHash.keys.forEach { id ->
                    val typesList = batches.filter { it.id == id }
                    batches.removeAll(typesList.toSet())
                    batchesHash[id]?.let { batches.add(0, it) }
                }
            }
            batchesAdapter?.setSelectedUsers(batchesHash)
        }

        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            coursesHash = (data?.getSerializableExtra("SELECTED_IDS") as HashMap<Int, UserType>?)
                ?: coursesHash
            binding.l.text = getString(R.string.courses_selected, coursesHash.size)

            if (coursesHash.size > 0) {
                coursesHash.keys.forEach { id ->
                    if (courses.contains(coursesHash[id])) {
                        courses.remove(coursesHash[id])
                    }
                    coursesHash[id]?.let { courses.add(it) }
                }
            }
            coursesAdapter?.setSelectedUsers(coursesHash)
        }
    }

    companion object {

        /**
         * Looks up the material design_bottom_sheet container and forces the expanded state; if
         * the container is missing, the sheet is left as it is.
         */
        private fun expandBottomSheet(dialogInterface: DialogInterface) {
            val dialog = dialogInterface as BottomSheetDialog
            val bottomSheet =
                dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            var behavior: BottomSheetBehavior<FrameLayout>? = null
            if (bottomSheet != null) {
                behavior = BottomSheetBehavior.from(bottomSheet)
            }
            if (behavior != null) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

    }
}
