/*
 * Hosts category selection as bottom sheets and picks one of two flows in onCreate: the
 * IS_FROM_STUDENT extra opens CategoriesBottomSheet, while otherwise it opens
 * CategorySelectionSheet and asks the presenter for categories. Presenter results come back
 * through the CategoryView callbacks, which fill the sheet, toggle its progress or show a success
 * dialog. Sheet events such as confirm, request subcategories, back and dismiss go to the
 * presenter or end the activity. The presenter is injected and attached before any fetch and
 * detached in onDestroy.
 */
package co.valmera.app.ui.common.chatV2.options

import android.os.Bundle
import android.text.TextUtils
import events.CallbackEvent
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import category.CategoryView
import javax.inject.Inject
import java.util.HashSet
import category.CategoryFlowListener
import config.GrowFragment.StoreGrowFactory
import category.CategoriesBottomSheet
import utils.ViewUtils
import utils.DeeplinkNavigator
import utils.ImageLoader
import dialogs.ConfirmDialog

class CategoryActivity : BaseActivity(), CategorySelectionSheet.CategorySelectionListener, CategoryView, CategoryFlowListener {

    /**
     * Filled by getAppComponent().inject(this); reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: CategoryPresenter<CategoryView>

    /**
     * Stays null in the student flow, so every ?. use below does nothing there.
     */
    private var bottomSheet: CategorySelectionSheet? = null
    /**
     * Holds the parent selection for the latest subcategory request; each request replaces its
     * contents.
     */
    private var selectedCategories = HashSet<Category>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)
        getAppComponent().inject(this)
        presenter.onAttach(this)
        // A missing extra defaults to false and takes the CategorySelectionSheet flow.
        if(this.intent.getBooleanExtra("IS_FROM_STUDENT",false)){
            showCategoriesBottomSheet()
        } else {
            bottomSheet = CategorySelectionSheet(this)
            bottomSheet?.show(supportFragmentManager, "OptionsBottomSheet")
            presenter.fetchCategories()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetach()
    }

    /**
     * Dismissing the sheet ends the screen.
     */
    override fun onDismissed() {
        finish()
    }

    override fun onCategoriesFetched(response: CategoryResponseModel.CategoryResponse?) {
        bottomSheet?.bindCategoryResponse(response)
    }

    override fun onCategoriesConfirmed(selectedItems: HashSet<Category>) {
        presenter.saveCategories(selectedItems)
    }

    /**
     * Only stops the progress indicator; the success dialog comes separately through
     * showSuccessDialog.
     */
    override fun onCategoriesSaved() {
        bottomSheet?.hideProgress()
    }

    override fun onLoadingStarted() {
        bottomSheet?.showProgress()

    }

    /**
     * Going back from subcategories reloads the top-level list through the default empty-set
     * argument.
     */
    override fun onSubCategoryBack() {
        presenter.fetchCategories()
    }

    /**
     * finish() does not return early, so the callback event is still posted after it when the flag
     * is enabled.
     */
    override fun onFinishWithCallback() {
        finish()
        val isSpotLightTestsCallbackEnabled = StoreGrowFactory.getCallbackFlag()
        if (ViewUtils.isEnabled(isSpotLightTestsCallbackEnabled)) {
            (getAppContext() as ValmeraApplication).primaryEvents.send(CallbackEvent("CATEGORY_CALLBACK"))
        }
    }

    /**
     * Copies the sheet's selection into the activity's own set before fetching subcategories for
     * it.
     */
    override fun onSubCategoriesRequested(selectedItems: HashSet<Category>) {
        selectedCategories.clear()
        selectedCategories.addAll(selectedItems)
        presenter.fetchCategories(selectedCategories)
    }

    override fun onSubCategoriesConfirmed(selectedItems: HashSet<Category>) {
        presenter.saveCategories(selectedItems)
    }

    /**
     * Builds the title as the thank-you string plus the user's name plus "!". The message!! runs
     * only when message is non-empty, so null or "" falls back to the default text.
     */
    override fun showSuccessDialog(message: String?, model: DeeplinkModel?) {
        bottomSheet?.dismiss()
        val title = getString(R.string.thankyou_with_comma) + presenter.getUser().getName() + "!"
        val dialogMessage = if (TextUtils.isEmpty(message)) getString(R.string.we_will_add_you_community_gp) else message!!
        val btn = getString(R.string.okay)
        val confirmDialog = ConfirmDialog(this, 3, R.drawable.ic_publish_dialog, title, dialogMessage, btn, object : ConfirmDialog.ConfirmDialogListener {
            // Finishes, then navigates to the given deeplink or, when it is null, to a new model
            // aimed at SCREEN_CHATS.
            override fun onPositiveClick(from: Int) {
                finish()
                if (model == null) {
                    val deeplinkModel = DeeplinkModel()
                    deeplinkModel.screen = "SCREEN_CHATS"
                    DeeplinkNavigator.navigate(this@CategoryActivity, deeplinkModel, presenter.getUser().getType())
                } else {
                    DeeplinkNavigator.navigate(this@CategoryActivity, model, presenter.getUser().getType())
                }
            }

            override fun onNegativeClick(from: Int) {}
        }, false)
        confirmDialog.show()
    }

    /**
     * The local bottomSheet shadows the field, so the field stays null in this flow.
     */
    fun showCategoriesBottomSheet(){
        val bottomSheet: CategoriesBottomSheet = CategoriesBottomSheet(ImageLoader.getDeeplinkModel(), vmFactory, this)
        bottomSheet.setFromStudent(true)
        bottomSheet?.show(supportFragmentManager, "CategoriesBottomSheet")
    }

    companion object {
        const val DEFAULT_TYPE = 8
    }
}
