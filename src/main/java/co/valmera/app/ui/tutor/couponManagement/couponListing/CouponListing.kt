/*
 * Shows a tutor's coupons in a paged, searchable, pull-to-refresh list and runs the per-coupon
 * actions from a shared bottom sheet. Reset loads and next pages go through presenter.fetchCoupons
 * and come back to onCouponsLoaded, which either replaces the list and picks which layouts show,
 * or appends a page. Tapping a row makes bindCouponActions set up the bottom sheet for that
 * coupon's status. Each action then opens a confirmation dialog or another screen. Activate,
 * deactivate and delete results come back through onCouponStatusUpdated, which refetches the first
 * page with the current search text. onCreate must inject the presenter before the recycler setup,
 * because that setup already asks for the first page.
 */
package co.valmera.app.ui.tutor.couponManagement.couponListing

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponDetailModel2
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingModel
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import co.valmera.app.ui.tutor.home.HomeActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import analytics.AnalyticsTracker
import config.AppConfig
import utils.ViewUtils
import vf.CouponListingPresenter
import vf.CouponListingView
import utils.CurrencyFormatter
import utils.DeeplinkNavigator
import databinding.ActivityCouponListingBinding
import dialogs.ConfirmDialog
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Acts both as the presenter's view and as the adapter's click callback, so list data and row taps
 * both arrive at this activity.
 */
class CouponListing : BaseActivity(), CouponListingView,
    CouponListingAdapter.CouponListingInteraction {

    /**
     * Holds the latest trimmed query, or null before any typing. Refresh, paging and post-update
     * refetches all reuse it, so results stay filtered.
     */
    private var searchText: String? = null
    private lateinit var binding: ActivityCouponListingBinding

    /**
     * These seven rows are looked up once in setupBottomSheet and stay null before that. Calls
     * through ?. on them do nothing until then.
     */
    private var editCouponLayout: LinearLayout? = null
    private var makeInactiveLayout: LinearLayout? = null
    private var makeActiveLayout: LinearLayout? = null
    private var viewHistoryLayout: LinearLayout? = null
    private var deleteLayout: LinearLayout? = null
    private var shareLayout: LinearLayout? = null
    private var shareCouponLayout: LinearLayout? = null


    /**
     * One sheet is reused for every coupon. bindCouponActions rewrites its row visibility and
     * listeners before each show.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    private var couponAdapter: CouponListingAdapter? = null
    /**
     * Query text is pushed here and debounced in setupSearch. The subscription is disposed in
     * onDestroy.
     */
    private var searchSubject: io.reactivex.subjects.PublishSubject<String>? = null
    private var searchDisposable: io.reactivex.disposables.Disposable? = null

    @Inject
    lateinit var presenter: CouponListingPresenter<CouponListingView>
    /**
     * Counts the reset loads that reported a nonzero total, and never goes down. onCouponsLoaded
     * uses it to tell "no coupons at all" apart from "this search matched nothing".
     */
    private var couponCount = 0

    /**
     * The swipe-refresh spinner is the only loading indicator. The presenter's showLoading and
     * hideLoading callbacks just toggle it.
     */
    override fun hideLoading() {
        binding.swipeRefreshLayout.setRefreshing(false)
    }

    override fun showLoading() {
        binding.swipeRefreshLayout.setRefreshing(true)
    }

    /**
     * Returns true only when the spinner is not refreshing. A user pull sets refreshing first, so
     * the listener in onCreate sees false and fetches.
     */
    override fun isLoadingDialogShowing(): Boolean {
        if (binding.swipeRefreshLayout != null) {
            if (!binding.swipeRefreshLayout.isRefreshing) {
                return true
            }
        }
        return false
    }

    /**
     * The sheet is reconfigured before it is shown, so its rows match the tapped coupon rather
     * than the one shown last.
     */
    override fun onCouponClick(coupons: CouponListingModel) {
        bindCouponActions(coupons)
        bottomSheetDialog?.show()
    }

    /**
     * The editable extra is a Boolean that is true only when isEditable equals 1; any other value,
     * or null, gives false.
     */
    override fun onMenuClick(coupons: CouponListingModel) {
        val intent = Intent(this,CouponDetails::class.java)
            .putExtra("PARAM_COUPON_CODE",coupons.code?.value)
            .putExtra("PARAM_IS_EDITABLE",coupons.isEditable ==1)
        startActivity(intent)
    }

    /**
     * All seven rows are hidden first, so nothing from the previously shown coupon survives.
     * Status and type are matched as exact strings. An unmatched status, or ACTIVE with a type
     * other than Public or Private, leaves every row hidden.
     */
    private fun bindCouponActions(model: CouponListingModel) {
        val code = model.code?.value
        val status = model.status?.text
        val type = model.couponType?.type
        val label = model.label
        val isEditable = model.isEditable == 1

        shareLayout?.visibility = View.GONE
        shareCouponLayout?.visibility = View.GONE
        makeInactiveLayout?.visibility = View.GONE
        makeActiveLayout?.visibility = View.GONE
        editCouponLayout?.visibility = View.GONE
        viewHistoryLayout?.visibility = View.GONE
        deleteLayout?.visibility = View.GONE

        // Branches are checked top to bottom. The ACTIVE+Public and ACTIVE+Private branches set
        // the same rows. Edit, delete and the activate toggle appear only when isEditable is 1,
        // while history shows in every matched branch.
        when {
            status == "ACTIVE" && type == "Public" -> {
                if (isEditable) {
                    editCouponLayout?.visibility = View.VISIBLE
                    makeInactiveLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE

                }
                // The two share rows get opposite conditions on whether the stored share text is
                // null or empty, so they are always switched as a pair.
                shareLayout?.visibility = ViewUtils.toVisibility(
                    !ViewUtils.isNullOrEmpty(presenter.getDataManager().getCouponShareText()))
                shareCouponLayout?.visibility = ViewUtils.toVisibility(
                    ViewUtils.isNullOrEmpty(presenter.getDataManager().getCouponShareText()))
                viewHistoryLayout?.visibility = View.VISIBLE
            }

            status == "INACTIVE" -> {
                if (isEditable) {
                    editCouponLayout?.visibility = View.VISIBLE
                    makeActiveLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                viewHistoryLayout?.visibility = View.VISIBLE
            }

            status == "EXHAUSTED" -> {
                if (isEditable) {
                    editCouponLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                viewHistoryLayout?.visibility = View.VISIBLE

            }

            status == "COMING SOON" -> {
                if (isEditable) {
                    editCouponLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                viewHistoryLayout?.visibility = View.VISIBLE

            }

            status == "EXPIRED" -> {
                if (isEditable) {
                    editCouponLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                viewHistoryLayout?.visibility = View.VISIBLE
            }

            status == "ACTIVE" && type == "Private" -> {
                if (isEditable) {
                    editCouponLayout?.visibility = View.VISIBLE
                    makeInactiveLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                shareLayout?.visibility= ViewUtils.toVisibility(
                    !ViewUtils.isNullOrEmpty(presenter.getDataManager().getCouponShareText()))
                shareCouponLayout?.visibility= ViewUtils.toVisibility(
                    ViewUtils.isNullOrEmpty(presenter.getDataManager().getCouponShareText()))
                viewHistoryLayout?.visibility = View.VISIBLE
            }
        }

        // Listeners are rebound on every call and capture this coupon's label, code and status.
        // Each setOnClickListener replaces the earlier coupon's listener.
        shareLayout?.setOnClickListener {
            shareCouponLink(label, code, it)
        }

        // Delete is routed through handleStatusClick, because ACTIVE coupons also show the delete
        // row when they are editable.
        deleteLayout?.setOnClickListener {
            handleStatusClick(status, code)
        }

        makeActiveLayout?.setOnClickListener {
            activateCoupon(code)
        }

        makeInactiveLayout?.setOnClickListener {
            deactivateCoupon(code)
        }

        editCouponLayout?.setOnClickListener {
            editCoupon(code)
        }

        shareCouponLayout?.setOnClickListener {
            shareCoupon(label, code, it)
        }

        viewHistoryLayout?.setOnClickListener {
            openCouponHistory(code, it)
        }

    }


    /**
     * Only the exact status "ACTIVE" is refused. Every other status, including null, goes to the
     * delete confirmation.
     */
    private fun handleStatusClick(status: String?, code: String?) {
        if (status == "ACTIVE") {
            showCannotDeleteDialog()
        } else {
            showDeleteDialog(code)
        }
    }

    /**
     * Builds a store link from the app name, the deeplink base host and the org code, and passes
     * it with the label and code to the share helper. Unlike shareCoupon, this leaves the sheet
     * open.
     */
    private fun shareCouponLink(label:String?,code:String?,v: View) {
        val appLink = getString(R.string.app_name) + " App : http://" +
                getString(R.string.deeplink_base_url_org) + "/app/store?orgCode=" +
                AppConfig.getOrgCode()
        CurrencyFormatter.getInstance().share(this,appLink,label,code)
    }

    /**
     * The sheet is dismissed before the share UI opens. The generic-share flag comes from the
     * organization details and falls back to 1 when the details or the flag are null.
     */
    private fun shareCoupon(label:String?, code: String?, v: View) {
        bottomSheetDialog?.dismiss()

        val name = "${getString(R.string.app_name)} App : http://${getString(R.string.deeplink_base_url_org)}/app/store?orgCode=${AppConfig.getOrgCode()}"
        CurrencyFormatter.getInstance().share(this, name,label,code,
            presenter.getOrganizationDetails()?.isGenericShare ?: 1)
    }

    /**
     * The presenter is called only from the dialog's positive button, never directly here.
     */
    private fun activateCoupon(code: String?) {
        showActivateDialog(code, true)
    }

    private fun deactivateCoupon(code: String?) {
        showActivateDialog(code, false)
    }

    /**
     * Editing reuses the creation flow, switched into edit mode by the flag and given the coupon
     * code.
     */
    private fun editCoupon(code: String?) {
        bottomSheetDialog?.dismiss()
        val intent = Intent(this, CouponCreateDiscountType::class.java)
        intent.putExtra("PARAM_EDIT_COUPON", true)
        intent.putExtra("PARAM_COUPON_CODE", code)

        startActivity(intent)
    }

    private fun openCouponHistory(code: String?, v: View) {
        bottomSheetDialog?.dismiss()

        val intent = Intent(this, CouponHistory::class.java)
        intent.putExtra("PARAM_COUPON_CODE", code)
        startActivity(intent)
    }

    /**
     * When checkState is true this is a reset load that replaces the list and chooses the layouts.
     * When it is false, the next page is appended and the layouts are left alone. The local
     * couponCount shadows the field, which is reached through this.couponCount.
     */
    override fun onCouponsLoaded(checkState: Boolean, response: CouponListingBaseModel?, countCoupon: String?) {
        if (checkState) {
            val couponCount = response?.data?.totalCount ?: 0

            // Worked example: the first load reports 5, so the list shows and the field becomes 1.
            // A later search reporting 0 with a non-empty countCoupon then takes the
            // no-search-results branch. A 0 on the very first load takes the no-coupons branch
            // instead.
            when {
                (couponCount != 0) -> {
                    binding.couponListLayout.visibility = View.VISIBLE
                    binding.couponCountLayout.visibility = View.VISIBLE
                    binding.searchContainer.visibility = View.VISIBLE
                    binding.createCouponFab.show()
                    binding.noCouponsLayout.visibility = View.GONE
                    binding.couponCountText.text= getString(R.string.x_your_coupon_codes, couponCount)
                    binding.noSearchResultsLayout.visibility = View.GONE
                    this.couponCount++
                }
                (couponCount == 0 && this.couponCount == 0) -> {
                    binding.couponListLayout.visibility = View.GONE
                    binding.createCouponFab.hide()
                    binding.noCouponsLayout.visibility = View.VISIBLE
                }
                (couponCount == 0 && this.couponCount != 0 && countCoupon != "") -> {
                    binding.couponListLayout.visibility = View.VISIBLE
                    binding.couponCountLayout.visibility = View.GONE
                    binding.createCouponFab.show()
                    binding.noSearchResultsLayout.visibility = View.VISIBLE
                    binding.noCouponsLayout.visibility = View.GONE
                }
                (couponCount == 0 && this.couponCount != 0 && countCoupon == "") -> {
                    binding.couponListLayout.visibility = View.GONE
                    binding.createCouponFab.hide()
                    binding.noCouponsLayout.visibility = View.VISIBLE
                }
            }
            // The adapter gets the response list after every reset branch, and the spinner is
            // stopped here as well.
            couponAdapter?.setCoupons(response?.data?.list)
            binding.swipeRefreshLayout.setRefreshing(false)
        } else {
            couponAdapter?.appendCoupons(response?.data?.list)
        }
    }

    override fun onCouponStatusUpdated(
        response: CouponDetailModel2?,
        error: Boolean?,
        activate: Boolean) {

        // When the error flag is true, response.data.success decides the outcome. True shows the
        // deleted message, closes the sheet and refetches with the current search. False or
        // missing shows a generic error.
        if (error==true) {
            val success = response?.data?.success
            if (success != null) {
                if (success) {
                    showMessage(getString(R.string.coupon_code_deleted))
                    bottomSheetDialog?.dismiss()
                    presenter.fetchCoupons(true, searchText)
                } else {
                    showToast(R.string.something_went_wrong)
                }
            } else showToast(R.string.something_went_wrong)
        } else {
            // When the error flag is false or null, any non-null message counts as success. The
            // toast then depends on the activate flag.
            if (response?.data?.message != null) {
                bottomSheetDialog?.dismiss()
                if (activate) showToast(R.string.coupon_activated) else showToast(R.string.coupon_inactivated)
                presenter.fetchCoupons(true, searchText)
            } else showToast(R.string.something_went_wrong)
        }
    }

    /**
     * The message is the prompt, the code and the lowercase state word joined by spaces and ending
     * in "?". The button uses the same word uppercased with Locale.ROOT, so device locale rules do
     * not change the casing. The dialog cannot be cancelled, so the user must pick a button.
     */
    private fun showActivateDialog(code: String?, activate: Boolean) {
        val s = if (activate) {
            getString(R.string.active_small)
        } else {
            getString(R.string.inactive_small)
        }
        val builder = AlertDialog.Builder(this)
        val dialog = builder.setMessage(getString(R.string.sure_to_make_coupon_active_inactive) + " " + code + " " + s + "?")
            .setCancelable(false)
            .setNegativeButton(R.string.cancel) { dialogInterface: DialogInterface?, i: Int ->
                dialogInterface?.dismiss()
            }
            .setPositiveButton(getString(R.string.make_active_inactive, s.uppercase(Locale.ROOT))) { dialogInterface: DialogInterface?, _: Int ->
                presenter.updateCouponStatus(code, activate)
                dialogInterface?.dismiss()
            }.create()
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Confirming calls presenter.deleteCoupon and then starts CouponListing again before
     * dismissing the dialog.
     */
    private fun showDeleteDialog(code: String?) {

        val builder = AlertDialog.Builder(this)
        val dialog = builder.setMessage(getString(R.string.sure_to_delete_coupon, code)).setCancelable(false)
            .setNegativeButton(R.string.cancel) { dialogInterface: DialogInterface?, _: Int ->
                dialogInterface?.dismiss()
            }
            .setPositiveButton(R.string.delete) { dialogInterface: DialogInterface?, _: Int ->
                presenter.deleteCoupon(code)
                val intent = Intent(this,CouponListing::class.java)
                startActivity(intent)
                dialogInterface?.dismiss()
            }.create()
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * An information dialog with a single Okay button. NoOpConfirmListener ignores its callbacks,
     * and it cannot be cancelled by tapping outside.
     */
    private fun showCannotDeleteDialog() {
        val title = getString(R.string.cannot_delete_coupon)
        val message = getString(R.string.your_coupon_code_is_active_visible)
        val leftBtnText = getString(R.string.okay)
        val rightBtnText = ""
        val infoDialog = ConfirmDialog(
            this,
            1,
            R.drawable.ic_close_cross_red_circle,
            title,
            message,
            leftBtnText,
            NoOpConfirmListener(),
            false,
            rightBtnText
        )
        infoDialog.setCancelable(false)
        if (!infoDialog.isShowing) {
            infoDialog.show()
        }
    }

    /**
     * Back always goes to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. The
     * toolbar's home arrow goes the same way.
     */
    override fun onBackPressed() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCouponListingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        injectDependencies()
        setupToolbar()
        setupRecyclerView()
        setupBottomSheet()
        setupSearch()

        // Both create entry points send the same event with this shared property map.
        val propertiesMap = HashMap<String, String>()
        propertiesMap["screen_name"] = "course"

        binding.createCouponButton.setOnClickListener {
            AnalyticsTracker.track("create_coupon_click", propertiesMap, this)
            startActivity(Intent(this, CouponCreateDiscountType::class.java))
        }

        binding.createCouponFab.setOnClickListener {
            AnalyticsTracker.track("create_coupon_click", propertiesMap, this)
            startActivity(Intent(this, CouponCreateDiscountType::class.java))
        }

        // A pull refetches the first page using the current search text, so the list stays
        // filtered.
        binding.swipeRefreshLayout.setOnRefreshListener {
            if (!isLoadingDialogShowing()) {
                binding.swipeRefreshLayout.setRefreshing(true)
                presenter.fetchCoupons(true, searchText)
            }
        }
    }

    private fun injectDependencies() {
        getAppComponent().inject(this)
        // The view is attached after injection so that presenter callbacks reach this activity.
        presenter.attachView(this)
    }

    private fun setupSearch() {

        // The !! throws if the SearchView layout has no search_plate view. The plate background is
        // set to white.
        val searchPlate = binding.searchView.findViewById<View>(androidx.appcompat.R.id.search_plate)!!
        searchPlate.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.white))
        binding.searchView.setOnSearchClickListener {
            binding.toolbarTitle.visibility = View.GONE
        }
        // Returning false lets the SearchView run its default close handling after the title is
        // restored.
        binding.searchView.setOnCloseListener {
            binding.toolbarTitle.visibility = View.VISIBLE
            binding.searchView.visibility = View.VISIBLE
            false
        }

        searchSubject = io.reactivex.subjects.PublishSubject.create()
        // The fetch runs only once 750 ms pass with no new text. For example, typing three letters
        // quickly sends one fetch, for the final text. Results are observed on the main thread. An
        // error is only printed, and the subject then stops delivering.
        searchDisposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            ?.subscribe({ query ->
                searchText = query
                presenter.fetchCoupons(true, searchText)
            }, { throwable ->
                throwable.printStackTrace()
            })

        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // searchText is updated at once, before the debounce fires, so a refresh or page load
            // in that gap already uses the new text. Returning true marks the change as handled.
            override fun onQueryTextChange(newText: String): Boolean {
                searchText = newText.trim()
                searchSubject?.onNext(newText.trim())
                return true
            }
        })
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.coupon_code_full))
    }

    private fun setupRecyclerView() {
        val recyclerView = binding.recyclerView

        // The adapter is given this activity as its callback, and the first page is requested with
        // no search text.
        couponAdapter=  CouponListingAdapter(this)

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = couponAdapter

        presenter.fetchCoupons(true, null)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The value is the last visible position rather than a count. With 20 items,
                // position 19 satisfies 19 + 1 == 20 and triggers the next page. The isLoading and
                // hasMoreData checks stop repeated scroll events from requesting pages.
                val visibleItemCount = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                val adapter = recyclerView.adapter
                // Load the next page once the last item is visible
                if (adapter != null && visibleItemCount + 1 == adapter.itemCount && !presenter.isLoading() && presenter.hasMoreData()) {
                    presenter.fetchCoupons(false, searchText)

                }
            }
        })

        binding.searchContainer.setOnClickListener { toggleSearch(it) }


    }

    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        // The sheet layout is inflated with no parent, and its rows are found once here for
        // bindCouponActions to reuse.
        val sheetView = layoutInflater.inflate(R.layout.coupon_bottomsheet_listingscreen, null)
        bottomSheetDialog?.setContentView(sheetView)

        shareLayout = sheetView.findViewById(R.id.llshare)
        shareCouponLayout = sheetView.findViewById(R.id.ll_sharecoupon)
        editCouponLayout = sheetView.findViewById(R.id.ll_edit_coupon)
        makeInactiveLayout = sheetView.findViewById(R.id.ll_make_inactive)
        makeActiveLayout = sheetView.findViewById(R.id.ll_make_active)
        viewHistoryLayout = sheetView.findViewById(R.id.ll_view_edit_history)
        deleteLayout = sheetView.findViewById(R.id.ll_delete)

        // The !! throws if the sheet layout has no cancel view.
        sheetView.findViewById<TextView>(R.id.cancel)!!.setOnClickListener { cancelBottomSheet(it) }
    }

    private fun cancelBottomSheet(v: View) {
        bottomSheetDialog?.dismiss()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        // The generic single-option menu is turned into a help icon, which onOptionsItemSelected
        // opens as a deeplink.
        menu.findItem(R.id.option_1).apply {
            setIcon(androidx.core.content.ContextCompat.getDrawable(this@CouponListing, R.drawable.ic_info_help))
            setTitle(getString(R.string.help))
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.option_1 -> {
                DeeplinkNavigator.navigate(this, createHelpDeeplink())
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }



    override fun onStop() {
        super.onStop()
        // Restores the title and collapses the search view, so the screen comes back showing its
        // title.
        binding.toolbarTitle.visibility = View.VISIBLE
        binding.searchView.onActionViewCollapsed()
    }

    override fun onDestroy() {
        // Disposing here stops a pending debounced query from calling the presenter after the
        // activity is destroyed.
        searchDisposable?.let { if (!it.isDisposed) it.dispose() }
        super.onDestroy()
    }

    private fun toggleSearch(view: View) {
        // Only expands the search. A tap while it is already expanded changes nothing.
        if (binding.searchView.isIconified) {
            binding.toolbarTitle.visibility = View.GONE
            binding.searchView.isIconified = false
        }

    }

    override fun onNewIntent(intent: Intent) {
        // Refetches the first page with a null search, no matter what searchText holds.
        presenter.fetchCoupons(true, null)
        super.onNewIntent(intent)
    }

    /**
     * Empty callbacks for the information dialog, so pressing its buttons runs no action here.
     */
    class NoOpConfirmListener : ConfirmDialog.ConfirmDialogListener {
        override fun onPositiveClick(from: Int) {}
        override fun onNegativeClick(from: Int) {}
    }

    private fun createHelpDeeplink(): DeeplinkModel {
        val deepLink = DeeplinkModel()
        // The model is returned even if setting its fields throws, because the exception is only
        // printed.
        try {
            deepLink.screen = "UTIL_WEBVIEW"
            deepLink.paramOne = "http://couponhelp.example/"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deepLink
    }
}
