/*
 * Shows the user's coin history in a paged list and sends the help button to a help deeplink, an
 * SMS redeem sheet or a support chat, depending on flags read from the presenter. onCreate injects
 * and attaches the presenter, wires the views, then asks for the first page; later pages are
 * requested from the scroll listener. The view callbacks showCreditHistory and setRedeemInfo fill
 * coinsBalance, minRedeemCoins and smsCoinRatio, which the help action, the redeem sheet and the
 * collapsing title read. A confirmed redeem deducts coins through the presenter and shows a
 * success dialog. Dismissing that dialog clears the list and reloads history from the first page.
 */
package co.valmera.app.ui.common.creditmanagement

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.credit.CreditsHistory
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.creditmanagement.info.CreditInfoActivity
import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.Freshchat
import com.google.android.material.appbar.AppBarLayout
import credits.CreditHistoryAdapter
import credits.CreditManagementView
import credits.MvpPresenter
import dialogs.InfoDialog
import utils.isFlagSet
import utils.toVisibility
import utils.DeeplinkNavigator
import utils.ErrorLogger
import javax.inject.Inject
import databinding.ActivityCreditManagementBinding
import utils.ViewUtils

/**
 * Activity which shows credit history and allows to redeem coins for SMS.
 */
class CreditManagementActivity : BaseActivity(),
    CreditManagementView, SmsRechargeBottomSheet.OnRechargeListener {


    /**
     * Filled by appComponent.inject in setupPresenter, so no presenter call may run before
     * setupPresenter in onCreate.
     */
    @Inject
    lateinit var presenter: MvpPresenter<CreditManagementView>

    private lateinit var binding: ActivityCreditManagementBinding

    private var historyAdapter: CreditHistoryAdapter? = null
    /**
     * Stays 0 until a non-empty history page arrives with a non-null total, so the title and the
     * redeem check see 0 before that.
     */
    private var coinsBalance: Int = 0         // current coins balance
    /**
     * Compared with a strict greater-than in handleHelpAction: with a balance of 100 and a minimum
     * of 100 the user gets the snackbar, not the sheet.
     */
    private var minRedeemCoins: Int = 0       // minimum coins allowed to redeem
    /**
     * Null until setRedeemInfo runs; showSmsRechargeSheet dereferences it with !!, so
     * setRedeemInfo must come before the sheet is opened.
     */
    private var smsCoinRatio: String? = null    // ratio string passed on to the redeem sheet

    companion object {
        val TAG: String = CreditManagementActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreditManagementBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must precede setupViews, which calls presenter.isCreditsEnabled and hands the presenter
        // to the adapter.
        setupPresenter()
        setupViews()
        presenter.loadCreditHistory()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val menuItem = menu.findItem(R.id.option_1)
        menuItem.setIcon(R.drawable.ic_info)
        // The single menu option shows only the info icon, with an empty title.
        menuItem.title = ""
        return true
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.option_1 -> {
                val infoIntent = Intent(this, CreditInfoActivity::class.java)
                this.startActivity(infoIntent)
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun setupPresenter() {
        appComponent.inject(this)
        presenter.attachView(this)
    }

    private fun setupViews() {
        setupToolbar()
        binding.helpButton.visibility = (!presenter.isCreditsEnabled()).toVisibility()
        // The adapter starts with an empty list, and every page from showCreditHistory is appended
        // to it with addItems.
        historyAdapter = CreditHistoryAdapter(arrayListOf(), this, presenter)
        binding.recyclerView.adapter = historyAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.isNestedScrollingEnabled = true

        binding.appBarLayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            onAppBarOffsetChanged(appBarLayout, verticalOffset)
        }
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val visibleItemCount = linearLayoutManager?.findLastVisibleItemPosition()
                // Loads the next page when the last visible row is the last item, for example
                // position 19 of 20 items. It also requires that no load is running and that more
                // pages exist; the loading flag is cleared in showCreditHistory.
                if (visibleItemCount?.plus(1) == linearLayoutManager?.itemCount && !presenter.isLoading() && presenter.hasMorePages()) {
                    presenter.loadCreditHistory()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        setClickListeners()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.coins)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setClickListeners() {
        binding.helpButton.setOnClickListener { onHelpClicked(it) }
    }

    // ===== UI event handlers =====

    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Gives the part of the collapsing layout still visible, because the offset is zero or
        // negative. For example, a height of 600 and an offset of -500 leave 100; when that is at
        // most the measured view height, the title shows the balance.
        val heightOffset = binding.collapsingLayout.height + verticalOffset
        if (heightOffset <= ViewUtils.getViewHeight(binding.collapsingLayout)) {
            val formattedBalance = ErrorLogger.getNumberFormat().format(coinsBalance)
            binding.titleText.text = getString(R.string.total_coins) + formattedBalance
        } else {
            binding.titleText.text = getString(R.string.credit_history)
        }
    }

    private fun onHelpClicked(view: View?) {
        handleHelpAction()
    }

    private fun onSuccessDialogDismissed(dialog: DialogInterface?) {
        // The order matters: clear the rows, reset paging, then request page one, so the
        // post-redeem balance and entries replace the old list.
        historyAdapter?.clear()
        presenter.resetPagination()
        presenter.loadCreditHistory()
    }

    // ===== Presenter-calling methods =====

    private fun handleHelpAction() {
        // The international flag is checked first, so international organizations never reach the
        // redeem or chat branches.
        if ((presenter.getOrganizationDetails()?.isInternational).isFlagSet()) {
            // international: open the help and support deeplink
            this.presenter.getOrganizationDetails()?.helpAndSupport?.deeplink?.let { deeplink ->
                DeeplinkNavigator.handler.handleDeeplink(this, deeplink, presenter.getHelpType().getType())
            }
        } else if (presenter.canRedeem()) {
            // Redeem allowed: open the sheet only when the balance exceeds the minimum
            if (coinsBalance > minRedeemCoins) {
                showSmsRechargeSheet()
            } else {
                showSnackbarWithAction(
                    getString(R.string.you_need_atleast_percent_coins_to_redeem, minRedeemCoins),
                    getString(R.string.okay)
                )
            }
        } else {
            // Used when neither the international nor the redeem branch applies; opens the chat
            // conversations filtered by the "support" tag.
            val freshChatConversationOptions = ConversationOptions().filterByTags(arrayListOf("support"), getString(R.string.app_name))
            Freshchat.showConversations(this, freshChatConversationOptions)
        }
    }

    // ===== MvpView implementation methods =====

    override fun showCreditHistory(totalCoinsCount: String?, creditsList: ArrayList<CreditsHistory>?) {
        // Loading is cleared even for a null or empty page. In that case the empty layout, the
        // balance and the list stay as they were.
        presenter.setLoading(false)
        if (!creditsList.isNullOrEmpty()) {
            binding.emptyLayout.visibility = View.GONE
            binding.historyLayout.visibility = View.VISIBLE
            binding.titleText.visibility = View.VISIBLE

            // The total is parsed with toInt, so it must hold a plain integer; a null total keeps
            // the previous balance.
            totalCoinsCount?.let { coinsBalance = it.toInt() }
            binding.totalCoinsText.text = ErrorLogger.getNumberFormat().format(coinsBalance)
            historyAdapter?.addItems(creditsList)
        }
    }

    override fun setRedeemInfo(minCoins: Int, smsCoinRatio: String?) {
        this.minRedeemCoins = minCoins
        this.smsCoinRatio = smsCoinRatio
    }

    /**
     * Called by the bottom sheet's confirm button with the coins selected on the slider and the
     * SMS count computed from the ratio.
     */
    override fun onRedeemConfirmed(coins: Int, sms: Int) {
        // The success dialog is shown once the server has deducted the coins.
        presenter.deductCoins(coins) { showRedeemSuccessDialog(sms) }
    }

    // ===== Internal helper methods =====

    /**
     * Shows success dialog after successfully redeeming coins for SMS.
     */
    private fun showRedeemSuccessDialog(smsCount: Int) {
        // The history is reloaded from the start once the dialog is dismissed.
        val dialog = InfoDialog(
            this,
            R.drawable.ic_done_dialog,
            getString(R.string.coins_redeemed_successfully),
            getString(R.string.sms_credited, smsCount),
            getString(R.string.thanks_got_it),
            NoOpDialogListener(),
            true
        )
        dialog.show()
        // The dismiss listener is attached after show; dismissal, not the OK callback, triggers
        // the history reload.
        dialog.setOnDismissListener { onSuccessDialogDismissed(it) }
    }

    /**
     * Shows the BottomSheetDialogFragment for SMS redeem slider.
     */
    private fun showSmsRechargeSheet() {
        // The minimum becomes the slider's step and start, and the balance becomes its maximum,
        // cut down to a whole number of steps. For example, a minimum of 50 and a balance of 230
        // give a slider from 50 to 200 in steps of 50.
        val sheet = SmsRechargeBottomSheet.newInstance(minRedeemCoins, smsCoinRatio!!, coinsBalance)
        sheet.setListener(this)
        sheet.show(supportFragmentManager, "SmsRechargeBottomSheet")
    }

    // ===== Inner listener implementations =====

    private class NoOpDialogListener : InfoDialog.DialogActionListener {
        /**
         * Clicking OK does nothing here, because the reload is driven by the dismiss listener set
         * in showRedeemSuccessDialog.
         */
        override fun onOkClicked() {
            // no-op
        }
    }
}
