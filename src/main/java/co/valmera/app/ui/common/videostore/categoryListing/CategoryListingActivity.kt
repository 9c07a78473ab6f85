/*
 * Lists the categories below one category id and lets the user filter them by typing. A tap on a
 * category opens its deeplink. Setup runs in this order: toolbar, injection, list and presenter
 * id, then search. Fetched data goes through onCategoriesFetched into the adapter. Typed text
 * passes through a debounced PublishSubject into the adapter's filter, and the adapter sends the
 * match count back to toggle the no-results layout.
 */
package co.valmera.app.ui.common.videostore.categoryListing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import co.valmera.app.R
import co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import oc.CategoryListingPresenter
import oc.CategoryListingView
import utils.ViewUtils
import utils.DeeplinkNavigator
import databinding.ActivityCategoryListingBinding
import co.valmera.app.ui.base.BaseActivity

class CategoryListingActivity : BaseActivity(), CategoryListingView,
    CategoryAdapter.CategoryItemListener {

    @Inject
    lateinit var presenter: CategoryListingPresenter<CategoryListingView>
    private var adapter: CategoryAdapter? = null
    private lateinit var binding: ActivityCategoryListingBinding
    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null

    companion object {
        const val PARAM_ONE = "PARAM_ONE"
        const val PARAM_CLICKED_SOURCE = "PARAM_CLICKED_SOURCE"

        /**
         * The click source is added only when ViewUtils.isNonEmpty accepts it, so onCategoryClick
         * can treat a missing extra as having no source.
         */
        fun newIntent(context: Context, categoryId: Int?, clickSource: String?): Intent {
            return Intent(context, CategoryListingActivity::class.java).putExtra(
                PARAM_ONE,
                categoryId
            ).apply {
                if (ViewUtils.isNonEmpty(clickSource)) {
                    putExtra(PARAM_CLICKED_SOURCE, clickSource)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCategoryListingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The screen needs a category id extra other than -1. Because -1 is also the default for a
        // missing extra, an id of -1 counts as missing, and the screen leaves through
        // onBackPressed without any setup.
        if (intent.hasExtra(PARAM_ONE) && intent.getIntExtra(
                PARAM_ONE,
                -1
            ) != -1
        ) {
            // injectDependencies must run before setupRecyclerView, which hands the id to the
            // presenter only once the presenter is initialized.
            setupToolbar()
            injectDependencies()
            setupRecyclerView()
            setupSearch()
        } else {
            onBackPressed()
        }
    }

    private fun injectDependencies() {
        activityComponent?.inject(this)
        presenter.onAttach(this)
    }

    private fun setupSearch() {
        searchSubject = PublishSubject.create()
        binding.layoutSearch.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Every text change is sent trimmed, so text with only spaces is filtered as the empty
            // string.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchSubject?.onNext(s.toString().trim())
            }
        })
        // The debounce sends a text on only after 750 ms without a newer one. For example, typing
        // "math" quickly gives one filter call with "math" instead of four. Results are observed
        // on the main thread, where the adapter's filter is started. An error only prints its
        // stack trace, and after an error the subscription gets no more updates.
        searchDisposable = searchSubject
            ?.debounce(750L, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    if (it == "")
                        adapter?.filter?.filter("")
                    else adapter?.filter?.filter(it)
                },
                {
                    it?.printStackTrace()
                }
            )

    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(getString(R.string.all_categories_and_subcategories))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupRecyclerView() {
        if (::presenter.isInitialized) {
            presenter.setCategoryId(intent.getIntExtra(PARAM_ONE, -1))
        }
        // The adapter starts with two separate empty lists. Rows appear only after the presenter
        // delivers categories.
        adapter = CategoryAdapter(arrayListOf(), arrayListOf(), this)
        binding.rvCategories.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.rvCategories.adapter = adapter
        binding.layoutSearch.etSearch.hint = getString(R.string.search_category_here)
    }

    /**
     * A null response or a null category list is ignored, so the rows already shown stay.
     */
    override fun onCategoriesFetched(categories: GetCategoryResponseModel.CategoryList?) {
        categories?.categoryList?.let {
            adapter?.replaceData(it)
        }
    }

    /**
     * The adapter calls this after each filter pass. Zero matches shows the no-results layout, and
     * any other count hides it.
     */
    override fun onResultCountChanged(size: Int) {
        if (size == 0) {
            binding.layoutNoResults.visibility = View.VISIBLE
        } else {
            binding.layoutNoResults.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * When a click source came with the launch intent, it is written into the tapped category's
     * deeplink before navigation. A category without a deeplink does nothing on tap.
     */
    override fun onCategoryClick(category: GetCategoryResponseModel.Category) {
        if (intent.hasExtra(PARAM_CLICKED_SOURCE) && ViewUtils.isNonEmpty(
                intent.getStringExtra(PARAM_CLICKED_SOURCE)
            )
        ) {
            category.deeplink?.clickSource = intent.getStringExtra(PARAM_CLICKED_SOURCE)
        }
        category.deeplink?.let { DeeplinkNavigator.navigate(this, it) }
    }

}
