/*
 * Screen that lists the redemptions of one coupon, whose code arrives as the PARAM_COUPON_CODE
 * intent extra. onCreate injects the presenter and attaches this view before the recycler asks for
 * the first page. The presenter answers through onUsageLoaded, which on a first load switches
 * between an empty state and the header with its list, and on later loads appends rows. Scrolling
 * to the last row asks for the next page if the presenter is idle and reports more pages. Tapping
 * a row fills a bottom sheet with the price, the discount and the amount paid, then shows it.
 */
package co.valmera.app.ui.tutor.couponManagement.couponUsageDetails

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.CouponUsageDetailsBinding
import javax.inject.Inject
import mvp.CouponUsageMvpPresenter
import mvp.MvpView
import utils.CurrencyFormatter

class CouponUsageDetails : BaseActivity(), MvpView, CouponUsageAdapter.DetailsListener {

    /**
     * Set by getAppComponent in injectDependencies; it has to be ready before setupRecycler calls
     * fetchRedemptions.
     */
    @Inject
    lateinit var presenter: CouponUsageMvpPresenter<MvpView>

    private lateinit var binding: CouponUsageDetailsBinding

    private var usageAdapter: CouponUsageAdapter? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * This field and the two below point at views inside the bottom sheet; setupBottomSheet finds
     * them once, and onItemClick rewrites them on each tap.
     */
    private var coursePriceView: TextView? = null
    /**
     * Read from the intent before setupRecycler, which sends it with every fetch; onUsageLoaded
     * also shows it in the header.
     */
    private var couponCode: String? = null
    private var couponDiscountView: TextView? = null
    private var amountPaidView: TextView? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CouponUsageDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Order matters here: the presenter must be attached, the sheet views must exist and
        // couponCode must be read before setupRecycler triggers the first fetch.
        injectDependencies()
        setupToolbar()
        setupBottomSheet()
        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        setupRecycler()
    }

    private fun setupRecycler() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        usageAdapter = CouponUsageAdapter(this, this)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = usageAdapter
        // true marks the first load, so the response replaces the adapter's rows and decides
        // whether the empty state is shown.
        presenter.fetchRedemptions(true, couponCode)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                val adapterLength = recyclerView.adapter?.itemCount

                // Request the next page once the last item becomes visible
                if (adapterLength != null && lastVisible + 1 == adapterLength) {
                    // The isLoading check stops repeated onScrolled callbacks at the bottom from
                    // requesting the same page twice; false tells onUsageLoaded to append. With 20
                    // rows, this check runs once findLastVisibleItemPosition returns 19.
                    if (!presenter.isLoading() && presenter.hasMorePages()) {
                        presenter.fetchRedemptions(false, couponCode)
                    }
                }
            }
        })
    }

    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        val bottomSheet =
            layoutInflater.inflate(R.layout.layout_coupon_usage_detail_bottom_sheet, null)
        bottomSheetDialog?.setContentView(bottomSheet)
        val tvDoneView = bottomSheet.findViewById<Button>(R.id.tvDone)
        val crossView = bottomSheet.findViewById<ImageView>(R.id.tvCross)
        coursePriceView = bottomSheet.findViewById(R.id.tvCoursePrice)
        couponDiscountView = bottomSheet.findViewById(R.id.tvCouponDiscount)
        amountPaidView = bottomSheet.findViewById(R.id.tvAmountPaid)
        // Both Done and the cross only dismiss the sheet; the next tap refills the same views.
        tvDoneView?.setOnClickListener {
            closeOnDone(it)
        }
        crossView?.setOnClickListener {
            closeOnCross(it)
        }

    }

    override fun onItemClick(model: CouponRedemptionModel?) {
        // A null model leaves the sheet closed.
        model?.let {
            coursePriceView?.text = CurrencyFormatter.getInstance().formatAmount(
                it.initialAmount.toString()
            )
            // The " - " prefix makes the discount read as a deduction from the course price.
            couponDiscountView?.text = " - " + CurrencyFormatter.getInstance().formatAmount(
                it.discountAmount.toString()
            )
            amountPaidView?.text = CurrencyFormatter.getInstance().formatAmount(
                it.discountedAmount.toString()
            )
            bottomSheetDialog?.show()
        }
    }

    private fun injectDependencies() {
        getAppComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.coupon_usage_details)
    }

    private fun closeOnDone(view: View) {
        bottomSheetDialog?.dismiss()
    }

    private fun closeOnCross(view: View) {
        bottomSheetDialog?.dismiss()
    }

    override fun onUsageLoaded(
        isFirstLoad: Boolean,
        responseBody: CouponRedemptionBaseModel?,
    ) {
        if (isFirstLoad) {
            // A missing response or missing data counts as zero redemptions and shows the empty
            // state.
            val usageTotal = responseBody?.data?.redeemsTotal ?: 0
            if (usageTotal == 0) {
                binding.emptyStateLayout.root.visibility =
                    View.VISIBLE
                binding.usageDetailsLayout.visibility = View.GONE
            } else {
                binding.emptyStateLayout.root.visibility =
                    View.GONE
                binding.usageDetailsLayout.visibility = View.VISIBLE
                binding.tvCouponCode.text = getString(R.string.code_coupon, couponCode)
                binding.tvCouponUsage.text =
                    getString(R.string.code_usage, responseBody?.data?.redeemsTotal)
            }
            // Runs in both branches of the total check, so the rows are replaced even when the
            // total is zero; null redeems keeps the old rows but redraws them.
            usageAdapter?.setItems(responseBody?.data?.redeems)
        } else {
            // Later pages go after the rows already shown.
            usageAdapter?.addItems(responseBody?.data?.redeems)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves the same as the system back action.
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
