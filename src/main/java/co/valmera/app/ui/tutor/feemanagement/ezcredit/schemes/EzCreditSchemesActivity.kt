/*
 * Shows a list of EMI schemes fetched through a view model. onCreate injects the data manager,
 * scheduler provider and disposable container first, because the view model factory takes all
 * three. The toolbar, the info-panel close button and the list are built before the view model, so
 * the adapter exists by the time the observer delivers schemes. Fetching starts last, and each
 * emitted list replaces the adapter's contents. The injected CompositeDisposable is shared with
 * the view model and disposed only when the activity is finishing rather than rotating.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes

import adapters.EzCreditSchemesAdapter
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import data.DataManager
import databinding.EzCreditSchemesBinding
import ezcredit.EzCreditSchemesViewModel
import ezcredit.EzCreditSchemesViewModelFactory
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import scheduler.SchedulerProvider

class EzCreditSchemesActivity : BaseActivity() {

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    lateinit var binding: EzCreditSchemesBinding

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    @Inject
    lateinit var dataManager: DataManager

    var viewModel: EzCreditSchemesViewModel? = null

    private var adapter: EzCreditSchemesAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EzCreditSchemesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        injectDependencies()
        setupToolbar()
        setupClickListeners()
        setupRecyclerView()
        initViewModel()
        loadEzCreditSchemes()
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(getString(R.string.EMI_schemes))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupClickListeners() {
        binding.closeButton.setOnClickListener {
            // GONE removes the info panel from the layout entirely, so the list below can take its
            // space.
            binding.infoLayout.visibility = View.GONE
        }
    }

    private fun setupRecyclerView() {
        adapter = EzCreditSchemesAdapter()
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
    }

    private fun initViewModel() {
        // The factory is used only when no view model is retained for this activity; after a
        // rotation the existing one, still holding its original dependencies, is returned instead.
        viewModel = ViewModelProviders.of(this, EzCreditSchemesViewModelFactory(
            dataManager,
            compositeDisposable,
            schedulerProvider
        )).get(EzCreditSchemesViewModel::class.java)

        viewModel?.getSchemesLiveData()?.observe(this, Observer { it ->
            adapter?.updateList(it)
        })
    }

    private fun loadEzCreditSchemes() {
        viewModel?.fetchEzCreditSchemes()
    }


    override fun onDestroy() {
        super.onDestroy()
        // During a configuration change the retained view model may still be using this disposable
        // container, so disposing is skipped; the isDisposed check prevents a second dispose.
        if (!isChangingConfigurations && !compositeDisposable.isDisposed) compositeDisposable.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's home arrow behaves like the back button.
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
