/*
 * Shows the paged list of courses a coupon applies to and lets the courses of an editable coupon
 * be changed. onCreate reads the coupon code and edit flag from the intent, attaches this screen
 * to the injected presenter, and sets up the list, which starts the first fetch. The presenter
 * then calls onSelectedCoursesFetched. A refresh stores the course count and minimum cart value
 * and either fills the list or shows the empty state. Later pages are appended as the user scrolls
 * to the end. The Edit item and the empty-state button open the editor only after a cart value has
 * arrived.
 */
package co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import databinding.ActivityCouponSelectedCoursesBinding
import selectedcourses.SelectedCoursesAdapter
import selectedcourses.SelectedCoursesPresenter
import selectedcourses.SelectedCoursesView
import javax.inject.Inject
import kotlin.math.roundToInt

class CouponSelectedCourses: BaseActivity(), SelectedCoursesView {

    companion object {
        private const val TAG = "SELECTION_COURSES"
    }

    @Inject
    lateinit var presenter: SelectedCoursesPresenter<SelectedCoursesView>

    var couponCode: String? = null
    private var courseAdapter: SelectedCoursesAdapter? = null
    /**
     * Set only on a refresh and null before the first page arrives. A null count is not equal to
     * 0, so onSelectedCoursesFetched takes the list branch for it.
     */
    private var totalCourses: Int? = null
    /**
     * Also set only on a refresh. While it is null, both edit actions show an error toast instead
     * of opening the editor.
     */
    private var minimumCartValue: Float? = null

    private lateinit var binding: ActivityCouponSelectedCoursesBinding
    /**
     * Comes from PARAM_IS_EDITABLE and defaults to false. It decides whether the Edit item and the
     * Add Courses button are shown.
     */
    private var isEditable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCouponSelectedCoursesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The presenter must be injected and attached before setupRecyclerView runs, because that
        // method calls fetchCourses on it.
        injectDependencies()
        setupToolbar()
        // Read before setupRecyclerView so the first fetch receives the coupon code.
        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        isEditable = intent.getBooleanExtra("PARAM_IS_EDITABLE",false)
        setupRecyclerView()
        binding.layoutNoCourses.btnAddCourses.setOnClickListener { onEditClicked(it) }
    }

    /**
     * Uses the same navigation as the Edit menu item. The minimum cart value is rounded to the
     * nearest whole number and sent as a string, so 499.6 becomes "500".
     */
    private fun onEditClicked(view: View) {
        minimumCartValue?.let {
            val intent = Intent(this, CouponCourseDetails::class.java)
            intent.putExtra("PARAM_COUPON_TYPE", "SPECIFIC_COURSE_EDIT")
            intent.putExtra("PARAM_MINIMUM_CART_VALUE", it.roundToInt().toString())
            intent.putExtra("PARAM_COUPON_COURSE_EDIT", true)
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            startActivity(intent)
        } ?: kotlin.run {
            showToast(R.string.something_went_wrong)
        }
    }

    private fun setupRecyclerView() {
        val rvCourses = findViewById<RecyclerView>(R.id.rvCourses)!!
        courseAdapter = SelectedCoursesAdapter(this)

        rvCourses.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvCourses.adapter = courseAdapter
        // Passing true marks a refresh, so the callback resets the count, cart value and list
        // instead of appending to them.
        presenter.fetchCourses(true, couponCode)
        rvCourses.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // This holds the last visible position, not a count, so adding 1 compares it with
                // itemCount. With 20 items, seeing position 19 requests the next page.
                val visibleItemCount = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Load the next page once the last item is visible
                if (recyclerView.adapter != null && visibleItemCount + 1 == recyclerView.adapter!!.itemCount && !presenter.isLoading() && presenter.hasMoreItems()) {
                    // Passing false makes the callback append this page to the list that is
                    // already shown.
                    presenter.fetchCourses(false, couponCode)
                }
            }
        })
    }

    private fun injectDependencies() {
        appComponent.inject(this)
        presenter.attachView(this)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.eligible_courses))
    }

    /**
     * On a refresh, the course count decides between showing the list and showing the empty state.
     * Any other call appends the fetched page through addCourses.
     */
    override fun onSelectedCoursesFetched(isRefresh: Boolean, model: CouponStudentBaseModel?) {
        if (isRefresh) {
            totalCourses = model?.data?.coupon?.courseCount
            minimumCartValue = model?.data?.coupon?.minimumCartValue
           if(totalCourses != 0){
               updateEditMenuVisibility()
               binding.tvCoursesTitle.text = getString(R.string.eligible_courses_caps, totalCourses)

               val courses = model?.data?.coupon?.courses
               courseAdapter?.setCourses(courses)
           }else{
               // No eligible courses: show the empty state instead of the list
               binding.layoutNoCourses.root.visibility = View.VISIBLE
               hideEditMenuItem()
               // The Add Courses button is made visible only when the coupon is editable.
               if(isEditable){
                   binding.layoutNoCourses.btnAddCourses.visibility = View.VISIBLE
               }
           }
        } else {
            val courses = model?.data?.coupon?.courses
            courseAdapter?.addCourses(courses)
        }
    }

    /**
     * Relies on onCreateOptionsMenu having inflated menu_single_option, which supplies option_1.
     */
    private fun hideEditMenuItem() {
        val item = binding.toolbar.menu.findItem(R.id.option_1)
        item.isVisible = false

    }

    /**
     * Runs only when a refresh reports a non-zero course count, so Edit appears only after data
     * has arrived.
     */
    private fun updateEditMenuVisibility() {
        Log.d(TAG, "check: $isEditable")
        val item = binding.toolbar.menu.findItem(R.id.option_1)
        item.isVisible = isEditable

    }

    /**
     * Inflates a generic single-option menu and relabels option_1 as Edit. Its visibility is set
     * later, from isEditable, once the first page arrives.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).title = getString(R.string.edit)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's back arrow arrives as home and is treated the same as the back action.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.option_1 -> {
                // Both branches return true, so the click counts as handled even when no cart
                // value has arrived yet.
                minimumCartValue?.let {
                    val intent = Intent(this, CouponCourseDetails::class.java)
                    intent.putExtra("PARAM_COUPON_TYPE", "SPECIFIC_COURSE_EDIT")
                    intent.putExtra("PARAM_MINIMUM_CART_VALUE", it.roundToInt().toString())
                    intent.putExtra("PARAM_COUPON_COURSE_EDIT", true)
                    intent.putExtra("PARAM_COUPON_CODE", couponCode)
                    startActivity(intent)
                    true
                } ?: kotlin.run {
                    showToast(R.string.something_went_wrong)
                    true
                }

            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
