/*
 * Builds the chip list as soon as its view exists and then asks the view model for categories. It
 * observes two LiveData streams: one fills the heading, sub-heading and chips, the other reports
 * the save. Done sends the picked categories. A successful save marks the flow finished, closes
 * the sheet, opens the server's deeplink or else the one given, and then calls the listener.
 * Closing in any other way, for a student, finishes the host activity.
 */
package category

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chatV2.options.CategoryAdapter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import common.Status
import databinding.SheetFeedbackBinding
import utils.DeeplinkNavigator

/**
 * The student's interest picker (CategoryActivity with IS_FROM_STUDENT): the categories as chips;
 * done saves the picked ones, opens [deeplinkModel] if there is one and tells [listener] the flow
 * ended. Dismissed without saving, a student's host screen closes.
 */
class CategoriesBottomSheet(
    private val deeplinkModel: DeeplinkModel? = null,
    factory: ViewModelProvider.Factory? = null,
    listener: CategoryFlowListener? = null
) : BottomSheetDialogFragment(), CategoryAdapter.OnCategoryClickListener {

    // The fragment manager re-creates the sheet with neither; it then takes them from its activity.
    private val factory by lazy { factory ?: (requireActivity() as BaseActivity).viewModelFactory }
    /**
     * The value is lazy, so the activity is read on first use, after the sheet is attached; an
     * activity that does not implement CategoryFlowListener fails with a cast error there.
     */
    private val listener by lazy { listener ?: requireActivity() as CategoryFlowListener }

    /**
     * This is a plain field set by the host before showing, so a sheet re-created by the fragment
     * manager has it false.
     */
    private var fromStudent = false
    /**
     * It is set before dismiss, so that onDismiss does not finish the activity after a successful
     * save.
     */
    private var finished = false
    private lateinit var binding: SheetFeedbackBinding
    private lateinit var adapter: CategoryAdapter
    private lateinit var viewModel: CategoriesViewModel

    fun setFromStudent(fromStudent: Boolean) {
        this.fromStudent = fromStudent
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SheetFeedbackBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = CategoryAdapter(requireContext(), this)
        binding.rvCategories.layoutManager = FlexboxLayoutManager(requireContext()).apply {
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.WRAP
        }
        binding.rvCategories.adapter = adapter
        binding.backButton.visibility = View.GONE
        binding.btnDone.setOnClickListener {
            // With nothing picked, only a toast is shown and no request is made.
            if (adapter.selectedCategories.isEmpty()) {
                Toast.makeText(requireContext(), getString(R.string.please_select_any_subcategory), Toast.LENGTH_SHORT).show()
            } else {
                viewModel.saveCategories(adapter.selectedCategories)
            }
        }
        // The view model is scoped to this fragment. The observers are registered before
        // fetchCategories, so they receive its loading state.
        viewModel = ViewModelProvider(this, factory).get(CategoriesViewModel::class.java)
        viewModel.categories.observe(viewLifecycleOwner) {
            // The progress bar shows only while loading. Content comes back for success and for
            // error alike, and an error shows no message.
            showProgress(it.status == Status.LOADING)
            if (it.status == Status.SUCCESS) {
                it.data?.categoryResponse?.let { response ->
                    response.heading?.let { heading -> binding.tvHeading.text = heading }
                    response.subHeading?.let { subHeading -> binding.tvSubHeading.text = subHeading }
                    adapter.setCategories(response.categories)
                }
            }
        }
        viewModel.saved.observe(viewLifecycleOwner) {
            showProgress(it.status == Status.LOADING)
            if (it.status == Status.SUCCESS) {
                finished = true
                // The deeplink from the save answer takes priority over the one passed to the
                // constructor.
                val next = it.data?.categoryResponse?.deeplink ?: deeplinkModel
                dismiss()
                next?.let { model -> DeeplinkNavigator.navigate(requireActivity(), model) }
                listener.onFinishWithCallback()
            }
        }
        viewModel.fetchCategories()
    }

    private fun showProgress(loading: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        binding.contentLayout.visibility = if (loading) View.GONE else View.VISIBLE
    }

    /**
     * The adapter tracks the picked chips itself through selectedCategories, so a toggle needs
     * nothing here.
     */
    override fun onCategoryToggled(category: Category, isSelected: Boolean) {}

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // activity may already be null if the sheet was dismissed while detached, hence the safe
        // call.
        if (fromStudent && !finished) activity?.finish()
    }
}
