/*
 * Shows a help screen with four expandable FAQ entries. Each entry has an expand control, a
 * collapse control and an answer view. Tapping one control hides it, shows the other, and shows or
 * hides the answer. The open or closed state of each entry is held only in those views'
 * visibility. onCreate builds the layout, injects and attaches the presenter, sets up the toolbar,
 * and then wires the eight click listeners.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHelp

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import javax.inject.Inject
import couponhelp.MvpPresenter
import databinding.CouponHelpBinding

class CouponHelp : BaseActivity() {

    /**
     * Assigned in onCreate before any setup method or listener reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: CouponHelpBinding

    /**
     * Filled by activityComponent().inject in setupPresenter, so nothing may read it before that
     * call.
     */
    @Inject
    lateinit var presenter: MvpPresenter<Any>

    /**
     * Expands FAQ 1 by swapping the expand control for the collapse control and revealing the
     * answer. The view argument is not read.
     */
    private fun openFaq1(view: View) {
        binding.faq1Expand.visibility = View.GONE
        binding.faq1Collapse.visibility = View.VISIBLE
        binding.faq1Answer.visibility = View.VISIBLE
    }

    /**
     * Exactly undoes openFaq1, so any number of open/close taps leaves the entry in one of these
     * two layouts.
     */
    private fun closeFaq1(view: View) {
        binding.faq1Collapse.visibility = View.GONE
        binding.faq1Expand.visibility = View.VISIBLE
        binding.faq1Answer.visibility = View.GONE
    }

    /**
     * FAQs 2 to 4 repeat the same three-view swap on their own controls, so each entry toggles
     * independently of the others.
     */
    private fun openFaq2(view: View) {
        binding.faq2Expand.visibility = View.GONE
        binding.faq2Collapse.visibility = View.VISIBLE
        binding.faq2Answer.visibility = View.VISIBLE
    }

    private fun closeFaq2(view: View) {
        binding.faq2Collapse.visibility = View.GONE
        binding.faq2Expand.visibility = View.VISIBLE
        binding.faq2Answer.visibility = View.GONE
    }

    private fun openFaq3(view: View) {
        binding.faq3Expand.visibility = View.GONE
        binding.faq3Collapse.visibility = View.VISIBLE
        binding.faq3Answer.visibility = View.VISIBLE
    }

    private fun closeFaq3(view: View) {
        binding.faq3Collapse.visibility = View.GONE
        binding.faq3Expand.visibility = View.VISIBLE
        binding.faq3Answer.visibility = View.GONE
    }

    private fun openFaq4(view: View) {
        binding.faq4Expand.visibility = View.GONE
        binding.faq4Collapse.visibility = View.VISIBLE
        binding.faq4Answer.visibility = View.VISIBLE
    }

    private fun closeFaq4(view: View) {
        binding.faq4Collapse.visibility = View.GONE
        binding.faq4Expand.visibility = View.VISIBLE
        binding.faq4Answer.visibility = View.GONE
    }

    private fun setupPresenter() {
        // Injection must come before onAttach, because presenter is lateinit and stays unset until
        // inject runs.
        activityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setNavigationIcon(R.drawable.ic_arrow_back)
        }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.information)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is created before setupPresenter and setupToolbar because setupToolbar reads
        // binding.toolbar.
        binding = CouponHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupPresenter()
        setupToolbar()
        // Each entry needs both listeners: expand only opens and collapse only closes, and each
        // handler shows the control that reverses it.
        binding.faq1Expand.setOnClickListener { openFaq1(it) }
        binding.faq1Collapse.setOnClickListener { closeFaq1(it) }

        binding.faq2Expand.setOnClickListener { openFaq2(it) }
        binding.faq2Collapse.setOnClickListener { closeFaq2(it) }

        binding.faq3Expand.setOnClickListener { openFaq3(it) }
        binding.faq3Collapse.setOnClickListener { closeFaq3(it) }

        binding.faq4Expand.setOnClickListener { openFaq4(it) }
        binding.faq4Collapse.setOnClickListener { closeFaq4(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // The toolbar's Up arrow acts as back; returning true consumes the event, and any
            // other item falls through to the superclass.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
