/*
 * Lets the user buy a course together with optional bundled courses: it shows the course, lists
 * bundles, shows coupon-based prices, and takes the user through payment. onCreate reads the
 * launch extras, including a JSON course overview parsed with Gson, then attaches the presenter,
 * builds the views and requests bundles and coupons. Each bundle selection change fetches coupons
 * again, and the coupon result sets the submit button label and the payable amount. On submit the
 * presenter receives the chosen course ids, and onOrderCreated stores the order id and moves on to
 * payment. Payment needs a state, which comes from the extras or from a bottom-sheet picker, and
 * the payment result returned under request code 6009 is handed to presenter.verifyPayment.
 */
package co.valmera.app.ui.common.recommendcourse

import recommendbundle.RecommendBundlePresenter
import recommendbundle.RecommendBundleView
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.BundleAdapter
import adapters.CouponPriceAdapter
import co.valmera.app.R
import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.batchdetail.overview.StatePickerAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import javax.inject.Inject
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import utils.CurrencyFormatter
import utils.ImageLoader
import databinding.ActivityRecommendBundleCourseBinding

class RecommendBundleCourseActivity : BaseActivity(), RecommendBundleView,
    BundleAdapter.BundleListener {

    companion object

    @Inject
    lateinit var presenter: RecommendBundlePresenter<RecommendBundleView>

    lateinit var binding: ActivityRecommendBundleCourseBinding
    /**
     * Set from getIntExtra with a default of 0, so a missing extra becomes course 0 and is sent to
     * the presenter as "0".
     */
    private var courseId: Int? = null
    private var overviewModel: GetOverviewModel.OverViewCourseModel? = null
    private var courseDetails: GetOverviewModel.OverviewCourseDetailModel? = null
    private var bundleAdapter: BundleAdapter? = null
    /**
     * Comes only from the coupon response's submit button value; payment gets 0 while it is still
     * null.
     */
    private var amount: Long? = null
    private var orderId: String? = null
    private var couponCode: String? = null
    private var redemptionId: String? = null
    private var couponApplied: Int = 0
    /**
     * An empty string when the extra is missing; a non-blank value skips the state picker and is
     * preferred over the picked state when the payment is verified.
     */
    private var stateName: String = ""
    private var setAsDefault: Boolean = false
    private var selectedState: GetOverviewModel.States? = null
    private var couponPriceAdapter : CouponPriceAdapter? = null


    // Dedicated Dialog for the State Picker
    private var stateBottomSheet: BottomSheetDialog? = null


    /**
     * A concrete subclass, so that Gson receives the full parameterized type of the overview
     * model.
     */
    class OverviewTypeToken : TypeToken<GetOverviewModel.OverViewCourseModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecommendBundleCourseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        /**
         * Must run before setupViews, because bindCourseDetails and BundleAdapter read
         * overviewModel and courseDetails.
         */
        readIntentExtras()
        /**
         * The presenter is lateinit until it is injected, so no presenter call may come before
         * this.
         */
        injectDependencies()
        setupViews()
        presenter.loadInitialData()
        setupStatePicker()
        setupClickListeners()

        // --- INITIAL DATA FETCH ---
        presenter.fetchBundles(courseId.toString())
        /**
         * Passing null as the selection asks for coupons for the base course alone;
         * onCoursesSelected later passes the chosen bundle ids.
         */
        presenter.fetchCoupons(courseId.toString(), null)
    }

    fun readIntentExtras() {
        courseId = intent.getIntExtra("COURSE_ID", 0)
        orderId = intent.getStringExtra("ORDER_ID")
        couponApplied = intent.getIntExtra("PARAM_IS_COUPON_APPLIED", 0)
        redemptionId = intent.getStringExtra("PARAM_REDEMPTION_ID")
        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        stateName = intent.getStringExtra("PARAM_STATE").orEmpty()

        val overviewJson = intent.getStringExtra("COURSE_OVERVIEW_MODEL")
        // If the extra is missing, Gson returns null, so overviewModel and courseDetails stay
        // null, the detail texts are cleared and setupStatePicker returns early.
        overviewModel = Gson().fromJson<GetOverviewModel.OverViewCourseModel>(
            overviewJson,
            OverviewTypeToken().getType()
        )
        courseDetails = overviewModel?.details
    }

    fun bindCourseDetails() {
        binding.layoutCourse.cbSelected.isVisible = false

        binding.layoutHeader.tvHeading.text = getString(R.string.selected_course_caps)
        binding.layoutHeader.tvViewAll.isVisible = false

        binding.layoutCourse.tvCourseName.text = courseDetails?.name
        binding.layoutCourse.tvDescription.text = courseDetails?.description
        binding.layoutCourse.tvLabel.text = courseDetails?.label?.text

        binding.layoutCourse.tvPrice.text = CurrencyFormatter.getInstance().format(overviewModel?.priceDetails?.coursePrice.toString())

        // -1 marks a total with no value to show, so the view is hidden; any other number is shown
        // as raw digits without currency formatting.
        if (overviewModel?.priceDetails?.totalAmount == -1L) {
            binding.layoutCourse.tvTotalAmount.isVisible = false
        } else {
            binding.layoutCourse.tvTotalAmount.text = overviewModel?.priceDetails?.totalAmount.toString()
        }

        // A discount of exactly 0 hides the view; otherwise the float is shown as it is, for
        // example "15.0".
        if (courseDetails?.discount == 0.0F) {
            binding.layoutCourse.tvDiscount.isVisible = false
        } else {
            binding.layoutCourse.tvDiscount.text = courseDetails?.discount.toString()
        }

        if (courseDetails?.tag != null) {
            binding.layoutCourse.tvTag.text = courseDetails?.tag?.text
        } else {
            // INVISIBLE hides the tag but keeps its space in the card layout, unlike the other
            // hidden views.
            binding.layoutCourse.layoutTag.visibility = View.INVISIBLE
        }

        binding.layoutCourse.tvPurchased.isVisible = false
        binding.layoutCourse.ivLock.isVisible = false
        ImageLoader.loadImage(binding.layoutCourse.ivThumbnail, courseDetails?.thumbnail, R.drawable.course_placeholder)
        ImageLoader.loadImage(binding.layoutCourse.ivLabelIcon, courseDetails?.label?.iconUrl, R.drawable.course_placeholder)
    }

    fun setupClickListeners() {
        binding.btnSubmit.setOnClickListener {
            submitSelection()
        }
    }

    fun submitSelection() {
        // A set drops duplicates, so the base course is sent only once even if the adapter also
        // returns it; with no adapter only the base course is sent.
        val finalCourses = hashSetOf<Int?>().apply {
            add(courseId)
            bundleAdapter?.getSelectedCourses()?.let { addAll(it) }
        }

        presenter.submitBundle(
            selectedCourses = finalCourses,
            orderId = orderId,
            redemptionId = redemptionId,
            amount = amount,
            couponCode = couponCode,
            couponApplied = couponApplied
        )
    }

    fun updateBundleData(bundleModel: BaseBundleModel?) {
        bundleAdapter?.updateBundle(bundleModel)
    }

    fun updateSelectedState(states: GetOverviewModel.States?) {
        selectedState = states
    }

    /**
     * Every change to the selection refetches coupons, and onCouponsLoaded then replaces the
     * button text and amount for the new set.
     */
    override fun onCoursesSelected(selectedCourses: HashSet<Int>) {
        presenter.fetchCoupons(courseId.toString(), selectedCourses)
    }


    override fun onBundleSelected(bundleDataModel: BaseBundleModel) {
        updateBundleData(bundleDataModel)
    }

    /**
     * Goes straight to payment with the orderId already held, without submitting the bundle again.
     */
    override fun onBundleRefresh() {
        bundleAdapter?.refresh()
        proceedToPayment()
    }

    override fun onOrderCreated(orderId: String, response: String) {
        this.orderId = orderId
        proceedToPayment()
    }

    fun proceedToPayment() {
        // Ask for the state first when neither a picked nor a passed-in state is available
        if (selectedState?.name.isNullOrBlank() && stateName.trim().isBlank()) {
            showStateDialog()
        } else {
            // Request code 6009 is the one onActivityResult checks before verifying the payment.
            startActivityForResult(
                Intent(this, CommonOnlinePayActivity::class.java)
                    .putExtra("PARAM_AMOUNT", amount ?: 0L)
                    .putExtra("PARAM_ID", orderId)
                    .putExtra("PARAM_ID_LABEL", "orderId")
                    .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COURSE_ID", courseId.toString())
                    .putExtra("PARAM_COURSE_NAME", overviewModel?.details?.name)
                    .putExtra(
                        "PARAM_STATE",
                        selectedState?.name
                    )
                ,
                6009
            )
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCouponsLoaded(coursesCouponsModel: CourseCouponsModel?) {
        // Price details of the first coupon entry
        val priceDetails = coursesCouponsModel?.data?.couponsList?.firstOrNull()?.priceDetails

        priceDetails?.let {
            couponPriceAdapter?.setPriceDetails(it)
        }

        // The submit button label also carries the payable amount; when no label comes back, both
        // the text and the amount keep their previous values.
        coursesCouponsModel?.data?.label?.submitButton?.let {
            binding.btnSubmit.text = it.text
            amount = it.value
        }
    }


    /**
     * Tells the caller with RESULT_OK that the purchase finished.
     */
    override fun finishWithResult() {
        setResult(RESULT_OK)
        finish()
    }

    fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    fun setupViews() {
        setupToolbar()
        bindCourseDetails()

        // Setup the RecyclerView for bundles
        binding.rvBundles.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The activity is the adapter's listener, so selection and bundle events come back through
        // onCoursesSelected, onBundleSelected and onBundleRefresh.
        bundleAdapter = BundleAdapter(this, overviewModel)
        binding.rvBundles.adapter = bundleAdapter

        // Setup the RecyclerView for coupon price details
        binding.rvPriceDetails.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        couponPriceAdapter = CouponPriceAdapter()
        binding.rvPriceDetails.adapter = couponPriceAdapter
    }

    fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.purchase_course)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun showStateDialog() {
        // Does nothing when setupStatePicker returned early because there were no states, so
        // payment is never started from that path.
        stateBottomSheet?.show()
    }

    @SuppressLint("InflateParams")
    fun setupStatePicker() {
        // Without a list of states no sheet is built and stateBottomSheet stays null.
        val states = overviewModel?.states ?: return
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_state_picker, null)
        val dialog = BottomSheetDialog(this)
        stateBottomSheet = dialog
        val rvCountry = view.findViewById<RecyclerView>(R.id.rv_country)!!
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)!!
        val btnDone = view.findViewById<Button>(R.id.btn_bottom)!!
        val cbSetDefault = view.findViewById<CheckBox>(R.id.cb_set_def)!!
        // selectedState must be non-null at this point or the !! throws; the adapter's listener
        // stores each tapped state through updateSelectedState.
        val adapter = StatePickerAdapter(states, states, selectedState!!,
            object : StatePickerAdapter.StateSelectListener {
                override fun onStateSelected(countryResponse: GetOverviewModel.States) {
                    updateSelectedState(countryResponse)
                }
            })

        cbSetDefault.setOnCheckedChangeListener { _, isChecked -> setAsDefault = isChecked }

        btnDone.setOnClickListener {
            // Only an empty name counts as no selection. Done submits the bundle again, so the
            // next onOrderCreated reaches proceedToPayment, this time with a state.
            if (selectedState?.name != "") {
                setAsDefault = cbSetDefault.isChecked
                submitSelection()
                stateBottomSheet?.dismiss()
            } else {
                showMessage(getString(R.string.select_your_state))
                stateBottomSheet?.dismiss()
            }
        }
        rvCountry.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvCountry.adapter = adapter
        ivClose.setOnClickListener { stateBottomSheet?.dismiss() }
        stateBottomSheet?.setContentView(view)
    }

    /**
     * The presenter's way to set the state; it has the same effect as a pick made in the sheet.
     */
    override fun onStateSelected(states: GetOverviewModel.States?) {
        selectedState = states
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A null data intent gives a null amount, and the elvis branch then just finishes the
        // screen.
        val amount = data?.getLongExtra("PARAM_AMOUNT", 0L)
        val statesName = selectedState?.name
        // A state passed in at launch wins over one picked here; for example, "KA" passed in plus
        // a pick of "MH" verifies with "KA".
        val paymentStateName = if (stateName.isNotBlank()) stateName else statesName

        amount?.let {
            // Any other request code or a cancelled result closes the screen without verifying; on
            // success orderId and the payment id extra must both be present, or the !! throws.
            if (requestCode == 6009 && resultCode == RESULT_OK) {
                presenter.verifyPayment(
                    orderId!!,
                    data?.getStringExtra("PARAM_RAZORPAY_ID")!!,
                    it,
                    paymentStateName,
                    couponApplied,
                    redemptionId,
                    couponCode
                )
            } else {
                finish()
            }
        } ?: finish()
    }
}
