/*
 * Shows the usage history of one coupon, whose code comes from the "PARAM_COUPON_CODE" intent
 * extra. onCreate injects and attaches the presenter, sets the toolbar, reads and displays the
 * code, then builds the list and asks the presenter to fetch. Results arrive through
 * onCouponHistoryLoaded, the CouponHistoryView callback, which fills the adapter and the label.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHistory

import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryBaseModel
import javax.inject.Inject
import couponhistory.CouponHistoryAdapter
import couponhistory.CouponHistoryPresenter
import couponhistory.CouponHistoryView
import databinding.CouponHistoryBinding

class CouponHistory : BaseActivity(), CouponHistoryView {

    lateinit var binding: CouponHistoryBinding

    companion object {}

    @Inject
    lateinit var presenter: CouponHistoryPresenter<CouponHistoryView>

    /**
     * Stays null until setupRecyclerView runs; the safe call in onCouponHistoryLoaded drops
     * results that arrive before then.
     */
    var adapter: CouponHistoryAdapter? = null
    /**
     * Null when the intent lacks the extra; it is passed unchanged to the text view and to
     * fetchCoupons.
     */
    var couponCode: String? = null

    private fun setupRecyclerView() {
        // The !! throws if the layout has no recycler_history view.
        val recycler = findViewById<RecyclerView>(R.id.recycler_history)!!
        adapter = CouponHistoryAdapter(this)
        recycler.layoutManager = LinearLayoutManager(ValmeraApplication.appContext, LinearLayoutManager.VERTICAL, false)
        recycler.adapter = adapter
        // The fetch starts only after the adapter is attached, so loaded results always have a
        // list to go into.
        presenter.fetchCoupons(couponCode)
    }

    private fun setupPresenter() {
        activityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setNavigationIcon(R.drawable.ic_arrow_back)
        }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.coupon_history)
    }

    override fun onCouponHistoryLoaded(model: CouponHistoryBaseModel?) {
        // A null model, or a null data, passes null to setList and sets the label text to null.
        adapter?.setList(model?.data?.list)
        binding.tvHistoryLabel.text = model?.data?.label
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CouponHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupPresenter()
        setupToolbar()
        // The code must be read before setupRecyclerView, which passes it to the fetch.
        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        binding.tvCouponCode.text = couponCode
        setupRecyclerView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
