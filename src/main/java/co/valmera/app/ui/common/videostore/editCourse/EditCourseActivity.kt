/*
 * The work is split. EditCoursePresenter owns the validity plan list and the network calls, and
 * this activity owns the category list and builds the save body. onCreate checks the id, wires
 * both adapters and asks for the course. onCourseLoaded fills the views, and the results from the
 * plan and sub-category editors change the presenter's list or the categories. save() passes the
 * body to updateCourse, which either sends it or calls back onActiveInstallmentConfirmNeeded.
 * onCourseUpdated ends the screen.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.course.MultipleValidityModel
import co.valmera.app.data.model.videostore.course.PlanValidity
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import databinding.ActivityEditCourseBinding
import dialogs.ConfirmDialog
import javax.inject.Inject

/**
 * A tutor edits a store course (PARAM_COURSE_ID): its validity plans (added and edited in
 * AddEditCoursePlanActivity, removed after a confirmation) and the sub-categories of its
 * categories (picked in MultiItemSelectActivity, where a new one can be made). Save sends the
 * plans and categories; a course sold in instalments asks first. A saved course returns RESULT_OK.
 */
class EditCourseActivity : BaseActivity(), EditCourseView, CategoryAdapter.CategoryItemListener,
    ValidityPlanAdapter.PlanListener {

    /**
     * Set by getAppComponent().inject in onCreate. isPresenterInitialized and onDestroy check it
     * before use.
     */
    @Inject
    lateinit var presenter: EditCoursePresenter<EditCourseView>

    /**
     * -1 means the intent carried no id; onCreate finishes on it.
     */
    var courseId = -1
    var coverImageUrl: String? = null
    /**
     * Kept after loading: it supplies the handling charges passed to the plan editor and the
     * active instalment id read by save().
     */
    private var overview: GetOverviewModel.OverViewModel? = null
    private lateinit var binding: ActivityEditCourseBinding
    private var planAdapter: ValidityPlanAdapter? = null
    /**
     * The same list instance is given to CategoryAdapter, so changes here show after
     * notifyDataSetChanged.
     */
    private val categories = ArrayList<CategoryResponseModel.CategoryResponse>()
    private var categoryAdapter: CategoryAdapter? = null

    companion object {
        /**
         * The two request codes tell the plan editor's result apart from the sub-category picker's
         * in onActivityResult.
         */
        private const val REQUEST_PLAN = 301
        private const val REQUEST_SUB_CATEGORIES = 302

        fun createIntent(context: Context, courseId: Int): Intent =
            Intent(context, EditCourseActivity::class.java).putExtra("PARAM_COURSE_ID", courseId)
    }

    fun getOverviewModel(): GetOverviewModel.OverViewModel? = overview

    fun getPriceHolder(): ValidityPlanAdapter? = planAdapter

    fun isPresenterInitialized() = ::presenter.isInitialized

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditCourseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.edit_course)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        // Injection and attach come before the id check, so the presenter is attached even when
        // the screen finishes at once, and onDestroy can detach it.
        getAppComponent().inject(this)
        presenter.onAttach(this)
        if (courseId == -1) {
            showMessage(R.string.error_loading_try_again)
            finish()
            return
        }
        planAdapter = ValidityPlanAdapter(this)
        binding.rvPlans.layoutManager = LinearLayoutManager(this)
        binding.rvPlans.adapter = planAdapter
        categoryAdapter = CategoryAdapter(categories, this)
        binding.rvCategories.layoutManager = LinearLayoutManager(this)
        binding.rvCategories.adapter = categoryAdapter
        binding.btnAddPlan.setOnClickListener { openPlanEditor(null) }
        binding.btnSave.setOnClickListener { save() }
        // Loading starts last, after both adapters exist, so onCourseLoaded has views to fill.
        presenter.loadCourse(courseId)
    }

    override fun onCourseLoaded(overview: GetOverviewModel.OverViewModel?) {
        this.overview = overview
        val course = overview?.overViewCourseModel
        binding.tvCourseName.text = course?.details?.name
        coverImageUrl = course?.details?.thumbnail
        // setValidityList copies the presenter's list, so every later change to that list must be
        // set on the adapter again (see onActivityResult).
        planAdapter?.setValidityList(presenter.getValidityList())
        categories.clear()
        course?.categories?.let { categories.addAll(it) }
        categoryAdapter?.notifyDataSetChanged()
    }

    private fun openPlanEditor(model: MultipleValidityModel?) {
        // The editor receives every other plan's duration as PlanValidity(dateValue, dateType or
        // -1), never the plan being edited. For a new plan (null) all plans are sent.
        val existing = ArrayList(presenter.getValidityList().filter { it != model }.map { PlanValidity(it.dateValue, it.dateType ?: -1) })
        val intent = Intent(this, AddEditCoursePlanActivity::class.java)
            .putExtra("PARAM_IS_EDIT", model != null)
            .putParcelableArrayListExtra("PARAM_EXISTING_PLANS_LIST", existing)
            .putExtra("PARAM_CURRENCY_SYMBOL", presenter.getDataManager().getCurrencySymbol())
            .putExtra("PARAM_INTERNET_HANDLING_CHARGES", overview?.overViewCourseModel?.priceDetails?.handlingCharges ?: 0f)
        model?.let { intent.putExtra("PARAM_INTENT_EXTRA", it) }
        startActivityForResult(intent, REQUEST_PLAN)
    }

    override fun onPlanClicked(model: MultipleValidityModel) = openPlanEditor(model)

    override fun onPlanRemoveClicked(model: MultipleValidityModel) {
        // Nothing is removed here. The model goes to ValidityConfirmListener with the dialog, and
        // the plan is shown as the dialog's text.
        ConfirmDialog(this, 0, 0, getString(R.string.remove_plan), model.title, getString(R.string.remove),
            ValidityConfirmListener(this, model), true, getString(R.string.cancel)).show()
    }

    override fun onCategorySelected(position: Int) {}

    override fun onEditSubCategories(categoryId: Int, position: Int, subCategories: ArrayList<NameId>) {
        // The picker gets a copy of the sub-categories, an empty second list, type 1, the category
        // id, the row position and the name ("" if null). The result handler reads the row back
        // from PARAM_POS.
        startActivityForResult(MultiItemSelectActivity.createIntent(this, ArrayList(subCategories), ArrayList(), 1, categoryId,
            position, categories[position].name ?: ""), REQUEST_SUB_CATEGORIES)
    }

    override fun onDuplicateCategory(name: String) {
        showToast(name)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or one without data is ignored for both requests.
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == REQUEST_PLAN) {
            val model = data.getParcelableExtra<MultipleValidityModel>("PARAM_DATA") ?: return
            // The presenter replaces the plan with the same id only when the editor reports an
            // edit and that id is found. For example, an edit whose id is not in the list is
            // appended.
            presenter.addValidity(model, data.getBooleanExtra("PARAM_IS_EDIT", false))
            planAdapter?.setValidityList(presenter.getValidityList())
        } else if (requestCode == REQUEST_SUB_CATEGORIES) {
            val position = data.getIntExtra("PARAM_POS", -1)
            val picked = data.getParcelableArrayListExtra<NameId>("param_selected_items") ?: return
            // A position of -1 (missing) or past the end of the list is ignored.
            if (position in categories.indices) {
                categories[position].subCat = picked
                categoryAdapter?.notifyDataSetChanged()
            }
        }
    }

    /** The plans and each category with its sub-category ids. */
    private fun save() {
        val body = JsonObject()
        body.add("multipleValidity", Gson().toJsonTree(presenter.getValidityList()))
        val categoryList = JsonArray()
        // Categories with a null or -1 id are left out. Each one sent looks like
        // {"id":3,"subCategoryIds":[5,9]}, and a null subCat gives an empty array.
        categories.filter { (it.id ?: -1) != -1 }.forEach { category ->
            categoryList.add(JsonObject().apply {
                addProperty("id", category.id)
                add("subCategoryIds", JsonArray().apply { category.subCat?.forEach { add(it.id) } })
            })
        }
        body.add("categories", categoryList)
        // Without a valid active instalment id the presenter sends at once. Otherwise it keeps the
        // body and asks this screen to confirm.
        presenter.updateCourse(body, courseId, overview?.overViewCourseModel?.installments?.activeInstallmentId)
    }

    override fun onActiveInstallmentConfirmNeeded() {
        // The OK choice is handled by ActiveInstallmentListener. This screen only shows the
        // dialog.
        ConfirmDialog(this, 0, 0, getString(R.string.course_sold_in_instalments), getString(R.string.course_sold_in_instalments_message),
            getString(R.string.ok), ActiveInstallmentListener(this), true, getString(R.string.cancel)).show()
    }

    /**
     * Only shows the loading indicator; it sends nothing.
     */
    fun onCourseActionConfirmed() {
        showLoading()
    }

    override fun onCourseUpdated(message: String?) {
        message?.let { showToast(it) }
        // RESULT_OK tells the caller the course was saved. Leaving by the up button sets no
        // result.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        if (::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
    }
}
