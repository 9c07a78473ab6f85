/*
 * Hosts the enquiry form on a screen with a close button and sends a submitted enquiry to the
 * injected presenter. onCreate injects and attaches the presenter before placing the form
 * fragment, so callbacks from the form find it ready. The presenter's onSuccess sets RESULT_OK and
 * closes the screen, while back and the toolbar close call finish with no result set.
 */
package co.valmera.app.ui.tutor.enquiry.create

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import co.valmera.app.R
import co.valmera.app.data.model.enquiry.Enquiry
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable

import javax.inject.Inject

import leads.MvpPresenter
import leads.MvpView

import enquiryform.EnquiryFormFragment

class AddEnquiryActivity : BaseActivity(), MvpView, EnquiryFormFragment.OnEnquiryAddedListener {

    companion object

    @Inject
    lateinit var presenter: MvpPresenter<MvpView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_batch)
        injectDependencies()
        showEnquiryFragment()
    }

    override fun onDestroy() {
        // The check avoids reading the lateinit property when injection never ran.
        if (::presenter.isInitialized) {
            presenter.onDetach()
        }
        super.onDestroy()
    }

    private fun injectDependencies() {
        getActivityComponent().injectAddEnquiryActivity(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(R.string.add_enquiry)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun showEnquiryFragment() {
        setupToolbar()
        // PARAM_NAME and PARAM_MOBILE come from the starting intent and are null when absent.
        val fragment = EnquiryFormFragment.newInstance(
            null,
            true,
            intent.getStringExtra("PARAM_NAME"),
            intent.getStringExtra("PARAM_MOBILE"),
            true
        )

        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_layout, fragment, EnquiryFormFragment.TAG).commit()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onEnquiryAdded(enquiry: Enquiry) {
        // When the presenter's assignee is the current user, -1 is passed instead of an id.
        // Example: assignee 7 and user 12 passes 7, while assignee 12 and user 12 passes -1.
        presenter.addEnquiry(
            enquiry,
            if (presenter.getAssigneeId() == presenter.getUserId()) -1 else presenter.getAssigneeId()
        )
    }

    /**
     * This screen shows no assignees, so the callback does nothing.
     */
    override fun onAssigneesFetched(list: ArrayList<out Selectable>?) {

    }

    override fun onSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
