/*
 * Base class of the fee dashboard's instalment tabs. Each subclass fixes status, which decides the
 * behaviour, and statusParam, which is the value sent to presenter.fetchTransactions. Selection
 * lives on the FeeTransaction objects in adapter.instalments through isSelected, and
 * getSelectedTransactions derives it from them. While any row is selected, a tap toggles that row;
 * otherwise a tap opens the fee record, and only when the ARG_CAN_EDIT argument is true.
 * Subclasses learn of selection changes through onSelectionChanged.
 */
package co.valmera.app.ui.tutor.feemanagement.transactions

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.payments.feerecord.FeeRecord
import co.valmera.app.data.model.payments.transactions.FeeTransaction
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting.FeeTransactionAdapter
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity
import databinding.FragmentFeeTransactionsBinding
import feepayments.FeeListPresenter
import feepayments.FeeListView
import javax.inject.Inject

/**
 * A tab of the fee dashboard: the instalments of one kind ([status] 1 unpaid, 2 upcoming, 3 paid). Admins and owners
 * open a row's fee record; on the unpaid and upcoming tabs a long press selects rows to pay ([onSelectionChanged]).
 */
abstract class FeeTransactionsFragment(private val status: Int, private val statusParam: String) : BaseFragment(), FeeListView {

    @Inject
    lateinit var presenter: FeeListPresenter<FeeListView>

    lateinit var binding: FragmentFeeTransactionsBinding
    /**
     * Created with the fragment, not with its view, so its rows and their selection survive when
     * the view is destroyed and created again.
     */
    val adapter = FeeTransactionAdapter(status)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentFeeTransactionsBinding.inflate(inflater, container, false)
        getFragmentComponent().inject(this)
        presenter.attachView(this)
        return binding.root
    }

    override fun setupViews(view: View) {
        adapter.listener = object : FeeTransactionAdapter.ClickListener {
            override fun onItemClick(feeTransaction: FeeTransaction) {
                // The tap's meaning depends on the current selection: with no rows selected, e.g.
                // after onPageSelected, the same tap opens the record.
                if (getSelectedTransactions().isNotEmpty()) toggle(feeTransaction) else openRecord(feeTransaction)
            }
        }
        binding.rvFees.layoutManager = LinearLayoutManager(context)
        binding.rvFees.adapter = adapter
        // The paid tab (status 3) gets no long press and so can never start a selection.
        if (status != 3) binding.rvFees.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(row: View) {
                val position = binding.rvFees.getChildAdapterPosition(row)
                // Rows are recycled, so the activated look is restored from the model each time a
                // row is attached; NO_POSITION means the row is not bound to a current item.
                if (position != RecyclerView.NO_POSITION) row.isActivated = adapter.instalments[position].isSelected
                row.setOnLongClickListener {
                    // The position is looked up again at press time, because items can move while
                    // the row stays attached.
                    val at = binding.rvFees.getChildAdapterPosition(it)
                    if (at != RecyclerView.NO_POSITION) toggle(adapter.instalments[at])
                    // Returning true consumes the long press, so no ordinary click follows it.
                    true
                }
            }

            override fun onChildViewDetachedFromWindow(row: View) {}
        })
        binding.swipeRefresh.setOnRefreshListener { refreshFees() }
        // The unpaid tab is the first one shown; the others load when first selected.
        if (status == 1 && !isDataLoaded()) loadData()
    }

    override fun loadData() {
        // The loaded flag is set before the request and stays set even if the request fails.
        setDataLoaded(true)
        presenter.fetchTransactions(statusParam)
    }

    fun refreshFees() = loadData()

    /**
     * Turns off pull-to-refresh only; refreshFees and loadData still work.
     */
    fun setRefreshEnabled(enabled: Boolean) {
        binding.swipeRefresh.isEnabled = enabled
    }

    override fun onTransactionsLoaded(transactions: ArrayList<FeeTransaction>) {
        binding.swipeRefresh.isRefreshing = false
        // Read before the rows are replaced. Once the list is refilled, a selection held on the
        // old objects is gone, so the hook is told false to leave selection mode.
        val hadSelection = getSelectedTransactions().isNotEmpty()
        adapter.instalments.clear()
        adapter.instalments.addAll(transactions)
        adapter.notifyDataSetChanged()
        binding.tvEmpty.visibility = if (transactions.isEmpty()) View.VISIBLE else View.GONE
        if (hadSelection) onSelectionChanged(false)
    }

    /**
     * A fresh copy built by filtering every row on each call; changing it does not change the
     * adapter.
     */
    fun getSelectedTransactions(): ArrayList<FeeTransaction> = ArrayList(adapter.instalments.filter { it.isSelected })

    /** Another tab was chosen: the selection goes. */
    fun onPageSelected() {
        // Nothing selected means nothing to redraw. onSelectionChanged is not called here.
        if (getSelectedTransactions().isEmpty()) return
        adapter.instalments.forEach { it.setIsSelected(false) }
        adapter.notifyDataSetChanged()
    }

    private fun toggle(transaction: FeeTransaction) {
        transaction.setIsSelected(!transaction.isSelected)
        // Finds the row by indexOf, that is, by equals on FeeTransaction.
        adapter.notifyItemChanged(adapter.instalments.indexOf(transaction))
        // Called after every toggle. For example: select A gives true, select B gives true,
        // deselect A gives true, deselect B gives false.
        onSelectionChanged(getSelectedTransactions().isNotEmpty())
    }

    private fun openRecord(transaction: FeeTransaction) {
        // A missing argument bundle counts the same as false: the tap does nothing.
        if (arguments?.getBoolean(ARG_CAN_EDIT) != true) return
        // Only the id is filled in; the instalments screen gets a FeeRecord carrying just
        // userFeeId.
        val feeRecord = FeeRecord()
        feeRecord.id = transaction.userFeeId
        startActivityForResult(Intent(context, PaymentsInstallmentsActivity::class.java).putExtra("param_fee_record", feeRecord), 13222)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes on any result code, including a cancel.
        if (requestCode == 13222) refreshFees()
    }

    /** Rows are selected ([selecting]) or no longer. */
    open fun onSelectionChanged(selecting: Boolean) {}

    // BaseFragment's messages and loading serve FeeListView too.
    override fun showToast(message: String?) = super<BaseFragment>.showToast(message)

    override fun showMessage(resId: Int) = super<BaseFragment>.showMessage(resId)

    override fun onError(message: String?) = super<BaseFragment>.onError(message)

    override fun showLoading() = super<BaseFragment>.showLoading()

    override fun hideLoading() = super<BaseFragment>.hideLoading()

    override fun isNetworkAvailable() = super<BaseFragment>.isNetworkAvailable()

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    companion object {
        const val ARG_CAN_EDIT = "PARAM_CAN_EDIT"

        /**
         * Replaces any arguments the fragment already had with a bundle holding only ARG_CAN_EDIT.
         */
        fun <T : FeeTransactionsFragment> withArgs(fragment: T, canEdit: Boolean): T =
            fragment.apply { arguments = Bundle().apply { putBoolean(ARG_CAN_EDIT, canEdit) } }
    }
}
