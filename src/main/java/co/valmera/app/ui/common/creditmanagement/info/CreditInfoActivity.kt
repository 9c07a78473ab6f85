/*
 * Shows credit information in a list with a terms text, loaded through an injected presenter that
 * reports back via the CreditInfoView callbacks. onCreate binds the layout, injects and attaches
 * the presenter, then sets up the views. With a network connection it asks the presenter for the
 * data. Without one it shows an error and closes. A failed load also shows an error and closes the
 * screen.
 */
package co.valmera.app.ui.common.creditmanagement.info

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.credit.CreditInfo
import co.valmera.app.ui.base.BaseActivity
import creditinfo.CreditInfoAdapter
import creditinfo.CreditInfoView
import creditinfo.MvpPresenter
import utils.ViewUtils
import databinding.ActivityCreditInfoBinding
import javax.inject.Inject

class CreditInfoActivity : BaseActivity(), CreditInfoView {

    /**
     * Created in initViews with an empty list; showCreditInfo fills it through a safe call.
     */
    var adapter: CreditInfoAdapter? = null

    @Inject
    lateinit var presenter: MvpPresenter<CreditInfoView>

    lateinit var binding: ActivityCreditInfoBinding

    fun injectDependencies() {
        activityComponent.inject(this)
        // Attaching here lets the presenter call back into this view once initViews requests data.
        presenter.onAttach(this)
    }

    fun setupToolbar() {
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        this.supportActionBar?.setTitle(R.string.earn_coins)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun initViews() {
        setupToolbar()
        ViewUtils.setVisible(binding.recyclerView, false)
        adapter = CreditInfoAdapter(ArrayList(), this)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // Without a connection the screen closes at once, so the presenter is never asked.
        when (isNetworkConnected()) {
            true -> {
                presenter.getCreditInfo()
            }
            false -> {
                showErrorMessage(R.string.internet_connection_error)
                finish()
            }
        }
    }

    override fun showCreditInfo(creditInfo: CreditInfo?) {
        // When creditInfo or its item list is null, the adapter keeps its current items, but the
        // terms text is still assigned.
        creditInfo?.creditInfoItems?.let { items -> adapter?.updateItems(items) }
        binding.termsText.text = creditInfo?.termsText
    }

    override fun showError() {
        showErrorToast(getString(R.string.error_showing_credit_values))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding must exist before initViews, which reads it.
        binding = ActivityCreditInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before initViews, or the lateinit presenter is read before injection and
        // throws.
        injectDependencies()
        initViews()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId
        // The toolbar's up arrow reports this id.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
