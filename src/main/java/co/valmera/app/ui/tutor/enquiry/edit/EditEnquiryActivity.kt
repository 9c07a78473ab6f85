/*
 * Lets the user edit an existing enquiry passed in the launching intent, hosting an
 * EnquiryFormFragment that calls back into this activity. onCreate needs the enquiry extra before
 * anything else happens: with it, the presenter is injected and attached and then the form is
 * shown; without it, an error toast appears and the activity closes. The form's updateEnquiry
 * sends the edit through the presenter, and finishWithResult hands the saved enquiry back to the
 * caller with RESULT_OK.
 */
package co.valmera.app.ui.tutor.enquiry.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R
import co.valmera.app.data.model.enquiry.Enquiry
import co.valmera.app.ui.base.BaseActivity
import enquiry.EnquiryPresenter
import enquiry.EnquiryView
import enquiryform.EnquiryFormFragment
import javax.inject.Inject

class EditEnquiryActivity : BaseActivity(), EnquiryView, EnquiryFormFragment.OnEnquiryAddedListener {

    var enquiry: Enquiry? = null

    @Inject
    lateinit var presenter: EnquiryPresenter<EnquiryView>

    var isEditable: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_batch)

        // The extra is read twice, once to check that it exists and once to store it.
        if (intent != null && intent?.getParcelableExtra<Enquiry>("param_enquiry") != null) {
            this.enquiry = intent?.getParcelableExtra("param_enquiry")
            // A missing flag defaults to true, so the form opens editable unless the caller
            // explicitly passes false.
            this.isEditable = intent?.getBooleanExtra("PARAM_IS_EDITABLE", true) ?: true

            setupDependencies()
            addEditFragment()
        } else {
            showToast(getString(R.string.enquiry_editing_error))
            finish()
        }
    }

    private fun setupDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        setSupportActionBar(toolbar)

        supportActionBar?.setTitle(R.string.edit_enquiry)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun addEditFragment() {
        setupToolbar()

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // The form receives the stored enquiry and the isEditable flag, so it opens filled in and,
        // when the flag is false, is given that setting.
        fragmentTransaction.replace(R.id.frame_layout, EnquiryFormFragment.newInstance(enquiry, false, null, null, isEditable), EnquiryFormFragment.TAG)
        fragmentTransaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // In the error branch of onCreate setupDependencies never runs, so the lateinit presenter
        // can be unset; this check avoids an UninitializedPropertyAccessException.
        if (this::presenter.isInitialized) {
            presenter.onDetach()
        }

        super.onDestroy()
    }

    override fun finishWithResult(enquiry: Enquiry?) {
        val intent = Intent()
        intent.putExtra("param_enquiry", enquiry)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun updateEnquiry(enquiry: Enquiry) {
        // Copies the original id onto the edited object so the edit targets the enquiry this
        // activity was opened with; if no original is held, the id stays as the form set it.
        this.enquiry?.let { enquiry.id = it.id }
        // -1 is passed when the selected user is the current user
        if (presenter.getSelectedUserId() == presenter.getCurrentUserId()) {
            presenter.editEnquiry(enquiry, -1)
        } else {
            // Example: selected user 7 with current user 42 sends editEnquiry(enquiry, 7);
            // selected 42 with current 42 takes the branch above instead.
            presenter.editEnquiry(enquiry, presenter.getSelectedUserId())
        }
    }

    override fun onBackPressed() {
        // Closes without calling setResult, so the caller receives RESULT_CANCELED.
        finish()
    }

    companion object

}
