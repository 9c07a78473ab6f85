/*
 * Runs a bottom sheet where the user picks categories and then, if any picked category has
 * subcategories, picks subcategories from the same list. The host feeds each list through
 * bindCategoryResponse and toggles the spinner with showProgress and hideProgress. The adapter
 * reports each chip tap to onCategoryToggled, which updates one of two selection sets depending on
 * inSubCategoryMode and then refreshes the Done button. The button state decides what
 * submitSelection does: ask the listener for subcategories, or hand back the final set. Calls that
 * touch views are guarded by rootView, which is only set once onViewCreated has run.
 */
package co.valmera.app.ui.common.chatV2.options

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.SheetFeedbackBinding
import utils.ViewUtils
import utils.AppConstants

class CategorySelectionSheet(listener: CategorySelectionListener? = null) : BottomSheetDialogFragment(),
    CategoryAdapter.OnCategoryClickListener {

    // The fragment manager re-creates the sheet without a listener; it then reports to its activity.
    private val listener: CategorySelectionListener by lazy { listener ?: requireActivity() as CategorySelectionListener }

    /**
     * True while the list shows subcategories; taps then go to selectedSubCategories and the back
     * button is visible.
     */
    private var inSubCategoryMode: Boolean = false
    /**
     * Only recomputed by updateButtonState, so submitSelection relies on that having run after the
     * last change to selectedCategories.
     */
    private var hasSubCategories: Boolean = false
    private var categoryAdapter: CategoryAdapter? = null
    /**
     * Top-level picks are kept through the subcategory round, so they are sent together with the
     * subcategories and can be put back into the adapter on return.
     */
    private var selectedCategories = HashSet<Category>(0)
    private var selectedSubCategories = HashSet<Category>(0)
    /**
     * Null until onViewCreated, so host calls made before the view exists skip their view work.
     */
    private var rootView: View? = null
    private lateinit var binding: SheetFeedbackBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SheetFeedbackBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        val layoutManager = FlexboxLayoutManager(requireContext())
        layoutManager.apply {
            setFlexDirection(0)
            setFlexWrap(1)
            setJustifyContent(0)
        }
        binding.rvCategories.layoutManager = layoutManager
        // Passing the sheet as the adapter's listener routes every chip tap to onCategoryToggled.
        categoryAdapter = CategoryAdapter(requireContext(), this)
        binding.rvCategories.adapter = categoryAdapter
        binding.btnDone.setOnClickListener {
            onDoneClick(it)
        }
        binding.backButton.setOnClickListener {
            onBackClick(it)
        }
    }

    fun bindCategoryResponse(categoryResponse: CategoryResponseModel.CategoryResponse?) {
        // let is called without a safe call, so the block still runs and receives null when the
        // response or its list is null.
        categoryResponse?.categories.let {

            // A null or empty list reports onDismissed to the listener, and the rest of the block
            // still runs with whatever arrived.
            if (!ViewUtils.isGreaterThan(it?.size, 0)) {
                listener.onDismissed()
            }

            rootView?.let {
                // Headings are only replaced when non-empty, so a blank value keeps the text
                // already shown.
                if (!TextUtils.isEmpty(categoryResponse?.heading)) binding.tvHeading.text = categoryResponse?.heading
                if (!TextUtils.isEmpty(categoryResponse?.subHeading)) binding.tvSubHeading.text = categoryResponse?.subHeading
            }
            // Reset the adapter's selection; restore the selected categories unless subcategories are shown.
            categoryAdapter?.selectedCategories?.clear()
            if (!inSubCategoryMode) categoryAdapter?.selectedCategories?.addAll(selectedCategories)

            categoryAdapter?.setCategories(it)
        }
        // Runs only once a view exists, because updateButtonState reads the lateinit binding.
        rootView?.let { updateButtonState() }
    }

    private fun onDoneClick(view: View) = submitSelection()

    private fun onBackClick(view: View) {
        // Back drops the subcategory picks but keeps selectedCategories, so the next
        // bindCategoryResponse can mark them again in the top-level list.
        if (inSubCategoryMode) {
            selectedSubCategories.clear()
        }
        setSubCategoryMode(false)
        listener.onSubCategoryBack()
    }

    fun showProgress() {
        rootView?.let {
            binding.progressBar.visibility = View.VISIBLE
            binding.contentLayout.visibility = View.GONE
        }
    }

    /**
     * Each toggle changes exactly one of the two sets, chosen by the current mode, then recomputes
     * the button colour, label and hasSubCategories.
     */
    override fun onCategoryToggled(item: Category, selected: Boolean) {
        if (inSubCategoryMode) {
            if (selected) selectedSubCategories.add(item)
            else selectedSubCategories.remove(item)
        } else {
            if (selected) selectedCategories.add(item)
            else selectedCategories.remove(item)
        }
        updateButtonState()
    }

    fun submitSelection() {
        // In subcategory mode an empty pick only shows a toast; otherwise the union of both sets
        // is sent, so categories and their subcategories arrive together.
        if (inSubCategoryMode) {
            if (selectedSubCategories.isEmpty()) {
                Toast.makeText(requireContext(), getString(R.string.please_select_any_subcategory), Toast.LENGTH_SHORT).show()
            } else {
                val categories = HashSet<Category>().apply {
                    addAll(selectedCategories)
                    addAll(selectedSubCategories)
                }
                listener.onSubCategoriesConfirmed(categories)
            }
        } else {
            // With hasSubCategories set, Done acts as Next: the sheet switches to subcategory mode
            // before asking the listener for subcategories of selectedCategories.
            if (hasSubCategories) {
                inSubCategoryMode = true
                setSubCategoryMode(true)
                listener.onSubCategoriesRequested(selectedCategories)
            } else {
                if (selectedCategories.isEmpty())
                    Toast.makeText(requireContext(), getString(R.string.please_select_any_subcategory), Toast.LENGTH_SHORT).show()
                else listener.onCategoriesConfirmed(selectedCategories)
            }
        }
    }

    fun hideProgress() {
        rootView?.let {
            binding.progressBar.visibility = View.GONE
            binding.contentLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Grey means nothing is picked in the current mode and the primary colour means something is;
     * the label is Next only at top level when a pick has subcategories.
     */
    fun updateButtonState() {
        val btnDone = binding.btnDone
        if (inSubCategoryMode) {
            if (selectedSubCategories.isEmpty()) {
                btnDone.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.grayE5))
            } else {
                btnDone.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            }
            btnDone.text = getString(R.string.done)
        } else {
            if (selectedCategories.isEmpty()) {
                btnDone.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.grayE5))
                hasSubCategories = false
                btnDone.text = getString(R.string.done)
            } else {
                btnDone.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                // Scans until the first selected category whose hasSubCategory equals YES. For
                // picks A (no) then B (yes), A sets false and Done, B sets true and Next, and the
                // loop stops. If none matches, the last pass leaves false and Done, so the outcome
                // does not depend on set order.
                var found = false
                var index = 0
                val size = selectedCategories.size
                while (index < size && !found) {
                    found = if (selectedCategories.elementAt(index).hasSubCategory == AppConstants.YesNo.YES.value) {
                        hasSubCategories = true
                        btnDone.text = getString(R.string.label_next)
                        true
                    } else {
                        hasSubCategories = false
                        btnDone.text = getString(R.string.done)
                        false
                    }
                    index++
                }
            }
        }
    }

    /**
     * Only changes the flag and the back button; the list and the button state are refreshed by
     * later bindCategoryResponse or updateButtonState calls.
     */
    fun setSubCategoryMode(enabled: Boolean) {
        inSubCategoryMode = enabled
        binding.backButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /**
     * Cancelling the sheet reports onDismissed; a selection is only delivered through
     * submitSelection.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener.onDismissed()
    }

    /**
     * onSubCategoriesRequested comes before onSubCategoriesConfirmed in the two-step path;
     * onCategoriesConfirmed is the one-step path when no pick has subcategories.
     */
    interface CategorySelectionListener {
        fun onSubCategoriesRequested(categories: HashSet<Category>) // Pass selected categories
        fun onSubCategoriesConfirmed(categories: HashSet<Category>)
        fun onCategoriesConfirmed(categories: HashSet<Category>)
        fun onSubCategoryBack()
        fun onDismissed()
    }

    companion object {
        const val DEFAULT_SPAN_COUNT = 8
    }
}
