/*
 * Lists the students eligible for a coupon, loaded page by page through the injected presenter,
 * which reports each page back through onCouponStudentsFetched. onCreate reads the coupon code and
 * editable flag from the intent before setupRecyclerView, because that method requests the first
 * page with couponCode straight away. The first response either shows the empty-state layout or
 * fills the adapter and the student count. Later pages are appended as the list scrolls to its
 * end. The Edit menu item and the add-students button both open CouponStudentSelection in edit
 * mode for this coupon.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentDetails

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection
import javax.inject.Inject
import databinding.CouponStudentDetailsBinding
import couponstudents.CouponStudentView
import couponstudents.StudentDetailsPresenter
import couponstudents.StudentListAdapter

class CouponStudentDetails : BaseActivity(), CouponStudentView {

    lateinit var binding : CouponStudentDetailsBinding

    @Inject
    lateinit var presenter : StudentDetailsPresenter<CouponStudentView>

    private var adapter : StudentListAdapter? = null

    private var couponCode : String ?= null
    /**
     * Set only from the first page's userCount. It stays null if any link in that chain is null.
     */
    private var totalStudents : Int ?= null

    /**
     * False when the intent lacks PARAM_IS_EDITABLE. It decides whether the Edit item and the
     * add-students button can appear.
     */
    private var isEditable : Boolean = false

    fun getCouponCode() : String? = couponCode

    fun injectDependencies() {
        getAppComponent().injectCouponStudentDetails(this)
        presenter.onAttach(this)
    }

    fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.eligible_students))
    }

    fun setupRecyclerView() {
        val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        adapter = StudentListAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter

        // Fetch data
        presenter.fetchCouponStudents(true, couponCode)

        // Runs on every scroll event, so the isLoading and hasMorePages checks decide whether
        // another page is requested.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                // With 20 items, the request fires once position 19 is visible, because 19 + 1
                // equals itemCount.
                if (recyclerView.adapter != null && lastVisibleItem + 1 == recyclerView.adapter?.itemCount) {
                    if (!presenter.isLoading() && presenter.hasMorePages()) {
                        presenter.fetchCouponStudents(false, getCouponCode())
                    }
                }
            }
        })
    }

    fun updateEditOptionVisibility() {
        // Shows the Edit item only for editable coupons, and only when the first page has
        // students.
        binding.toolbar.menu.findItem(R.id.option_1).isVisible = isEditable
    }

    fun hideEditOption() {
        binding.toolbar.menu.findItem(R.id.option_1).isVisible = false
    }

    companion object {
        /**
         * Same value as View.GONE. It is used to hide the empty-state layout when students exist.
         */
        private const val VISIBILITY_GONE = 8

        /**
         * Builds the same intent as the Edit menu item, passing this activity's coupon code.
         */
        fun openStudentSelection(activity: CouponStudentDetails, it: View) {
            val intent = Intent(activity, CouponStudentSelection::class.java).apply {
                putExtra("PARAM_COUPON_COURSE_EDIT", true)
                putExtra("PARAM_COUPON_CODE", activity.couponCode)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Inflating the binding must come before setupToolbar and the click listener, since both read
     * binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CouponStudentDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        injectDependencies()
        setupToolbar()

        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        isEditable = intent.getBooleanExtra("PARAM_IS_EDITABLE", false)

        setupRecyclerView()

        binding.layoutNoStudents.addStudentsButton.setOnClickListener {
            openStudentSelection(this, it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).title = getString(R.string.edit)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val rv = when (item.itemId) {
            // Toolbar up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.option_1 -> {
                val intent = Intent(this, CouponStudentSelection::class.java).apply {
                    putExtra("PARAM_COUPON_COURSE_EDIT", true)
                    putExtra("PARAM_COUPON_CODE", couponCode)
                }
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
        return rv
    }

    /**
     * isFirstIteration matches the flag passed to fetchCouponStudents: true for the initial
     * request and false for scroll-triggered pages.
     */
    override fun onCouponStudentsFetched(
        isFirstIteration: Boolean,
        couponStudentBaseModel: CouponStudentBaseModel?
    ) {
        if (isFirstIteration){
            totalStudents = couponStudentBaseModel?.data?.coupon?.userCount
            // A null count fails this check, so it takes the non-empty branch just like any
            // non-zero count.
            if (totalStudents == 0) {
                binding.layoutNoStudents.root.visibility = View.VISIBLE
                // The Edit item is hidden even for editable coupons. Editing here goes through the
                // add-students button instead.
                hideEditOption()
                if (isEditable) {
                    binding.layoutNoStudents.addStudentsButton.visibility = View.VISIBLE
                }
            }
            else{
                updateEditOptionVisibility()
                binding.layoutNoStudents.root.visibility = VISIBILITY_GONE
                binding.tvStudentCount.text = getString(R.string.student_list_num, totalStudents)
                val studentList = couponStudentBaseModel?.data?.coupon?.users
                adapter?.setStudents(studentList)
            }

        } else {
            // Later pages are appended to what the first page set, and the count label is not
            // updated.
            val studentList = couponStudentBaseModel?.data?.coupon?.users
            adapter?.addStudents(studentList)
        }
    }

}
