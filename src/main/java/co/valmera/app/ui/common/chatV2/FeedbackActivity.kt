/*
 * Hosts a feedback questionnaire shown in a bottom sheet and driven by FeedbackViewModel. onCreate
 * injects dependencies, obtains the view model, subscribes to its feedback and submitResult
 * streams, then requests the first question. Each loaded question either opens a new sheet or,
 * once a sheet exists, is bound into it. The sheet reports answers and the chosen option through
 * the listener methods, which forward them to the view model. A successful submission closes the
 * sheet and shows a thank-you dialog that ends the activity and may follow a deeplink.
 */
package co.valmera.app.ui.common.chatV2

import feedback.FeedbackViewModel
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.feedback.CustomerFeedbackModel
import co.valmera.app.data.model.feedback.CustomerFeedbackResponseModel
import co.valmera.app.data.model.feedback.Option
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import category.CategoryView
import common.Status
import utils.ViewUtils
import utils.DeeplinkNavigator
import dialogs.ConfirmDialog

class FeedbackActivity : BaseActivity(), FeedbackBottomSheet.FeedbackSheetListener, CategoryView {

    lateinit var viewModel: FeedbackViewModel

    var bottomSheet: FeedbackBottomSheet? = null
    var categories = HashSet<Category>()

    private fun observeViewModel() {
        viewModel.feedback.observe(this, Observer<Resource<CustomerFeedbackResponseModel>> { it ->
            when (it.status) {
                Status.LOADING -> bottomSheet?.showLoading()
                Status.SUCCESS -> {
                    // A SUCCESS without a model does nothing. apply returns the sheet itself, so
                    // the run branch executes only when no sheet exists yet, and later questions
                    // reuse the open sheet.
                    it.data?.customerFeedbackModel?.let {customerFeedbackModel: CustomerFeedbackModel ->
                        bottomSheet?.apply {
                            bindFeedback(customerFeedbackModel)
                        } ?: run {
                            showFeedbackSheet(customerFeedbackModel)
                        }
                        bottomSheet?.hideLoading()
                    }
                }
                Status.ERROR -> {
                    bottomSheet?.hideLoading()
                    // A failed load ends the activity, since there is no question to show.
                    finish()
                }
                else -> {
                }
            }
        })

        viewModel.submitResult.observe(this, Observer<Resource<out BaseResponseModel>> { it ->
            when (it.status) {
                Status.LOADING -> bottomSheet?.showLoading()
                Status.SUCCESS -> {
                    // The message and deeplink are read back from the view model rather than from
                    // the response body.
                    showThankYou(viewModel.getThankYouMessage(), viewModel.getDeeplinkModel())
                    bottomSheet?.hideLoading()
                }
                Status.ERROR -> {
                    // On a failed submit the submitting flag is cleared and the sheet is left
                    // open.
                    viewModel.setSubmitting(false)
                    bottomSheet?.hideLoading()
                }
                else -> {
                }
            }
        })
    }

    fun showFeedbackSheet(customerFeedbackModel: CustomerFeedbackModel) {
        viewModel.setFeedbackId(customerFeedbackModel.id)
        bottomSheet = FeedbackBottomSheet.newInstance(customerFeedbackModel).apply {
            setMultiselect(true)
            // The listener is set before show, so dismissal and answer callbacks from the first
            // display already reach this activity.
            setListener(this@FeedbackActivity)
            show(supportFragmentManager, "CustomerFeedbackBottomSheet")
        }
    }

    override fun showLoading() {
        bottomSheet?.showLoading()
    }

    private fun initViewModel() {
        getAppComponent().inject(this)
        viewModel = ViewModelProvider(this, vmFactory).get(FeedbackViewModel::class.java)
        observeViewModel()
    }

    override fun onSheetDismissed() {
        // Any sheet dismissal ends the activity unless the view model reports the flow as
        // completed. showThankYou dismisses the sheet, so this check also runs at that point.
        if (!viewModel.isCompleted())
            finish()
    }

    override fun showThankYou(message: String?, deeplinkModel: DeeplinkModel?) {
        // Dismissing the sheet calls onSheetDismissed through the sheet's onDismiss.
        bottomSheet?.dismiss()
        viewModel.setSubmitting(false)

        // The title is the thankyou_with_comma string, then the selected category's name, then
        // "!".
        val thankYouText = getString(R.string.thankyou_with_comma) + viewModel.getSelectedCategory().name + "!"
        // A null or empty message falls back to the default community text, and the isEmpty check
        // guarantees that the non-null assertion holds.
        val messageText = if (TextUtils.isEmpty(message)) getString(R.string.we_will_add_you_community_gp)
        else message!!

        // The dialog cannot be cancelled, so the positive button is the only way to close it.
        ConfirmDialog(this, 3, R.drawable.ic_publish_dialog, thankYouText, messageText, getString(R.string.okay), object : ConfirmDialog.ConfirmDialogListener {
            override fun onPositiveClick(from: Int) {
                // finish is called before navigation. The deeplink is opened with the selected
                // category's type.
                finish()
                deeplinkModel?.let {
                    DeeplinkNavigator.navigate(this@FeedbackActivity, it, viewModel.getSelectedCategory().type)
                }
            }

            override fun onNegativeClick(from: Int) {

            }

        }, false, isCancelable = false).show()
    }

    /**
     * The sheet calls this before onOptionSelected on each apply click.
     */
    override fun onAnswersSubmitted(feedbackId: Int, answerSet: HashSet<Option>) {
        viewModel.submitAnswers(feedbackId, answerSet)
    }

    override fun hideLoading() {
        bottomSheet?.hideLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)
        initViewModel()
        viewModel.fetchFeedback()
    }

    override fun onCategorySelected(response: CategoryResponseModel.CategoryResponse) {}

    override fun onOptionSelected(childQuestionId: String?, responseText: String?, deeplinkModel: DeeplinkModel?) {
        // A non-empty responseText sets the submitting flag and stores the deeplink question and
        // model. Without it, the option's child question id is passed to selectOption.
        if (ViewUtils.isNonEmpty(responseText)) {
            viewModel.setSubmitting(true)
            viewModel.prepareDeeplink()
            viewModel.setDeeplinkQuestion(responseText)
            viewModel.setDeeplinkModel(deeplinkModel)
        } else {
            viewModel.selectOption(childQuestionId)
        }
    }
}
