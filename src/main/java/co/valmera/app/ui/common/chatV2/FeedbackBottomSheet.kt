/*
 * A bottom-sheet dialog shows one feedback question with its options in a wrapping list and
 * reports the user's choice to a FeedbackSheetListener. The first question arrives as a Parcelable
 * argument built by newInstance and is read in onCreate. onViewCreated fills the headings, creates
 * the OptionsAdapter and wires the apply button. Later questions are pushed in with bindFeedback,
 * which reuses the same view and adapter. The adapter callback records the selection and enables
 * the button; pressing the button submits the answers, reports the option and clears the
 * selection.
 */
package co.valmera.app.ui.common.chatV2

import feedback.OptionsAdapter
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.feedback.CustomerFeedbackModel
import co.valmera.app.data.model.feedback.Option
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import utils.ViewUtils
import databinding.SheetFeedbackBinding

class FeedbackBottomSheet : BottomSheetDialogFragment() {

    /**
     * This is non-null only between onCreateView and onDestroyView. requireBinding throws outside
     * that window.
     */
    private var binding: SheetFeedbackBinding? = null
    private var feedbackModel: CustomerFeedbackModel? = null
    private var optionsAdapter: OptionsAdapter? = null
    private var listener: FeedbackSheetListener? = null
    private var multiselect = false
    /**
     * Holds the last option the user touched, looked up by adapter position in the current
     * question's options.
     */
    private var selectedOption: Option? = null
    /**
     * True when no option of the current question has a child question. In that case the button
     * reads DONE instead of NEXT.
     */
    private var done = true

    /**
     * Replaced by the set the adapter hands to its callback, so it holds the adapter's current
     * selection.
     */
    private var selectedAnswers = HashSet<Option>()

    interface FeedbackSheetListener {
        fun onSheetDismissed()
        fun onAnswersSubmitted(feedbackId: Int, answers : HashSet<Option>)
        fun onOptionSelected(childQuestionId: String?, responseText: String?, deeplinkModel: DeeplinkModel?)
    }

    companion object {

        /**
         * The question travels in the arguments so that onCreate can read it back under the same
         * key.
         */
        fun newInstance(customerFeedbackModel: CustomerFeedbackModel): FeedbackBottomSheet {
            val bundle = Bundle()
            bundle.putParcelable("PARAM_INITIAL_FEEDBACK_QUESTION", customerFeedbackModel)
            val fragment = FeedbackBottomSheet()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The view must already exist. The button is disabled again until the adapter reports a
     * selection among the new options.
     */
    fun bindFeedback(customerFeedbackModel: CustomerFeedbackModel) {
        setApplyButtonState(requireBinding().btnApplyFilter, false)
        updateApplyText(customerFeedbackModel)
        this.feedbackModel = customerFeedbackModel
        requireBinding().apply {
            tvHeading.text = customerFeedbackModel.heading
            tvSubHeading.text = customerFeedbackModel.subHeading
        }
        // A null options list is shown as an empty list.
        optionsAdapter?.setOptions(feedbackModel?.options as? ArrayList<Option> ?: ArrayList())
    }

    fun showLoading() {
        binding?.run {
            // The loading state changes only while the sheet is visible, so calls made before show
            // or after dismissal have no effect; hideLoading follows the same rule.
            if (this@FeedbackBottomSheet.isVisible) {
                progressBar.visibility = View.VISIBLE
                layoutContent.visibility = View.GONE
            }
        }
    }

    fun hideLoading() {
        if (this@FeedbackBottomSheet.isVisible) {
            binding?.progressBar?.visibility = View.GONE
            binding?.layoutContent?.visibility = View.VISIBLE
        }
    }

    private fun setApplyButtonState(button: Button, isEnabled: Boolean) {
        button.isEnabled = isEnabled
        // An enabled button gets the primary colour and a disabled one gets gray.
        if (isEnabled) button.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        else button.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray))
    }

    private fun requireBinding() = binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.feedbackModel = arguments?.getParcelable("PARAM_INITIAL_FEEDBACK_QUESTION")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = SheetFeedbackBinding.inflate(inflater, container, false).run {
        binding = this
        root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs for every dismissal, including the one from the host's showThankYou.
        listener?.onSheetDismissed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupAdapter()
        requireBinding().btnApplyFilter.setOnClickListener {
            onApplyClicked(it)
        }
    }

    private fun onApplyClicked(view: View) {
        // The answers are sent first, then the selected option is reported, and only after both is
        // the selection cleared.
        feedbackModel?.let {feedback: CustomerFeedbackModel ->
            listener?.onAnswersSubmitted(feedback.id, selectedAnswers)
        }
        listener?.onOptionSelected(this@FeedbackBottomSheet.selectedOption?.childQuestionId.toString(), this@FeedbackBottomSheet.selectedOption?.responseText, selectedOption?.deeplinkModel)
        selectedAnswers.clear()
        selectedOption = null
    }

    private fun updateApplyText(customerFeedbackModel: CustomerFeedbackModel) {
        // For example, options whose childQuestionId values are null and 5 set done to false, so
        // the button reads NEXT. If there are no options, or every childQuestionId is null, the
        // button reads DONE.
        done = true
        customerFeedbackModel.options?.forEach {
            if (it.childQuestionId != null) done = false
        }

        requireBinding().btnApplyFilter.text = if (done) "DONE" else "NEXT"
    }

    fun setListener(mListener: FeedbackSheetListener) {
        this.listener = mListener
    }

    private fun setupViews() {
        setApplyButtonState(requireBinding().btnApplyFilter, false)
        feedbackModel?.apply {
            // With a null or empty options list the host is notified as if the sheet had been
            // dismissed, and the button text is not updated.
            if (options != null && ViewUtils.isGreaterThan(options.size, 0)) {
                updateApplyText(this)
            } else {
                listener?.onSheetDismissed()
            }
        }

        requireBinding().apply {
            tvHeading.text = feedbackModel?.heading
            tvSubHeading.text = feedbackModel?.subHeading
        }
    }

    fun setMultiselect(multiselect: Boolean) {
        this.multiselect = multiselect
    }

    private fun setupAdapter() {
        // The selection mode comes from the question's isMultiselect value through
        // ViewUtils.intToBoolean. The callback receives the answer set and the touched position,
        // and it enables the button only while at least one answer is selected.
        optionsAdapter = OptionsAdapter(feedbackModel?.options as? ArrayList<Option> ?: ArrayList(),  ViewUtils.intToBoolean(feedbackModel?.isMultiselect)) { answerSet, position ->
            this@FeedbackBottomSheet.selectedAnswers = answerSet
            this@FeedbackBottomSheet.selectedOption = feedbackModel?.options?.get(position)
            setApplyButtonState(requireBinding().btnApplyFilter, ViewUtils.isGreaterThan(selectedAnswers.size, 0))
        }

        requireBinding().rvOptions.apply {
            // Rows wrap and align to the start, so options flow along a line and continue on the
            // next one.
            val layoutManager = FlexboxLayoutManager(requireContext())
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.justifyContent = JustifyContent.FLEX_START
            this.layoutManager = layoutManager
            adapter = optionsAdapter
        }
    }
}
