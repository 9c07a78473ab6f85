/*
 * Shows a list of contact errors handed over by the caller, with an optional header holding a help
 * link and an optional footer with a call-to-action button. onCreate reads the error list, header,
 * footer and batch code from the launching intent. It passes the batch code to the view model,
 * then builds the views, the list and the observer in that order. The footer button opens help and
 * support, asks the view model to update the students, or goes back. A successful update returns
 * RESULT_OK to the caller and closes the screen.
 */
package co.valmera.app.ui.tutor.batchdetails.students.bau

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.student.ContactErrorModel
import co.valmera.app.data.model.student.Footer
import co.valmera.app.data.model.student.Header
import co.valmera.app.ui.base.BaseActivity
import addcontact.AddContactViewModel
import contacterror.ContactErrorAdapter
import common.Status
import utils.DeeplinkNavigator
import databinding.ActivityStudentErrorListBinding
import utils.ViewUtils

class StudentErrorListInfoActivity : BaseActivity() {

    companion object {}

    lateinit var binding: ActivityStudentErrorListBinding
    lateinit var viewModel: AddContactViewModel

    /**
     * Stays null unless the launching intent carried the error list, so each later use checks for
     * null.
     */
    private var errorList: ArrayList<ContactErrorModel>? = null
    private var batchCode:String? = null
    private var adapter: ContactErrorAdapter? = null
    private var header : Header? = null
    private var footer : Footer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityStudentErrorListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this, vmFactory).get(AddContactViewModel::class.java)

        // The other extras are read only when the error list extra is present. Without it, header,
        // footer and batch code all stay null and the view model gets a null batch code.
        if (intent != null && intent.getParcelableArrayListExtra<ContactErrorModel>("extra_param_error_list") != null) {
            errorList = intent.getParcelableArrayListExtra("extra_param_error_list")
            header = intent.getParcelableExtra<Header>("extra_param_header")
            footer = intent.getParcelableExtra<Footer>("extra_param_footer")
            batchCode = intent.getStringExtra("extra_param_batch_code")
        }
        viewModel.setBatchCode(batchCode)

        // setupViews has to run after the extras are read, because header, footer and button
        // visibility depend on whether those values are null.
        setupViews()
        setupRecyclerView()
        observeState()
    }

    private fun setupViews() {

        setupClickListeners()
        setupToolbar()

        binding.tvHeader.apply {
            visibility = ViewUtils.toVisibility(header != null)
        }
        header?.let {
            setupHeader()
        }

        // The count is the list size, so three errors passed in give 3 as the error_count
        // argument.
        binding.tvErrorCount.text = getString(R.string.error_count, errorList?.size)

        // The button and footer view show only when there is a footer. The description has its own
        // check because a footer may have no description.
        binding.btnCta.apply {
            visibility = ViewUtils.toVisibility(footer != null)
        }
        binding.viewFooter.apply {
            visibility = ViewUtils.toVisibility(footer != null)
        }
        binding.tvFooterDescription.apply {
            visibility = ViewUtils.toVisibility(footer?.description != null)
        }
        binding.tvFooterDescription.text = footer?.description

        // The button keeps the layout's label and text colour unless the first CTA supplies them.
        // The colour must be a string Color.parseColor accepts, such as "#FF0000", or parsing
        // throws.
        footer?.cta1?.let{cta1 ->
            cta1.text?.let{
                binding.btnCta.text = it
            }
        }
        footer?.cta1?.let { cta1 ->
            cta1.color?.let {
                binding.btnCta.setTextColor(Color.parseColor(it))
            }
        }

    }



    private fun setupHeader() {
        header?.text1?.let { header ->
            this.header?.text2?.let {
                if (header.contains(it)) {
                    // The text2 part inside the header text becomes a bold, underlined help and support link
                    val spannableString = SpannableStringBuilder(header)
                    val clickableSpan: ClickableSpan = object : ClickableSpan() {
                        override fun onClick(textView: View) {
                            DeeplinkNavigator.openHelpAndSupport(
                                this@StudentErrorListInfoActivity,
                                viewModel.getDataManager().getHelpAndSupportInfo(),
                                viewModel.getCurrentUser().type
                            )
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = true
                            ds.typeface = Typeface.DEFAULT_BOLD
                        }
                    }
                    // The span covers the first occurrence of text2. For text1 "Need help? Contact
                    // support" and text2 "Contact support", it runs from index 11 to 26.
                    spannableString.setSpan(
                        clickableSpan, header.indexOf(it),
                        header.indexOf(it) + it.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    binding.tvHeader.text = spannableString
                    // The transparent highlight stops a coloured flash on tap. LinkMovementMethod
                    // is what lets the ClickableSpan receive clicks at all.
                    binding.tvHeader.highlightColor = Color.TRANSPARENT
                    binding.tvHeader.movementMethod = LinkMovementMethod.getInstance()
                }else {
                    binding.tvHeader.text = header
                }
            }
        }
    }
    /**
     * Without an error list, no adapter or layout manager is attached.
     */
    private fun setupRecyclerView(){
        errorList?.let {
            adapter = ContactErrorAdapter(it)
            binding.rvErrors.layoutManager = LinearLayoutManager(this)
            binding.rvErrors.adapter = adapter
        }
    }

    private fun setupToolbar(){
        binding.toolbar.run {
            setNavigationIcon(R.drawable.ic_arrow_back)
            setTitleTextColor(this@StudentErrorListInfoActivity.resources.getColor(R.color.white))
        }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.add_student)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupClickListeners(){

        binding.btnCta.setOnClickListener {
            // The type is read at click time. Any other value, including a missing footer, CTA or
            // type, falls through to going back.
            val type = footer?.cta1?.type
            when(type){
                "HELPANDSUPPORT" ->{
                    // Help opens only when the organization details carry a deeplink, but the
                    // navigation itself uses the data manager's help info and the user's type.
                    viewModel.getOrganizationDetails()?.helpAndSupport?.deeplink?.let {
                        DeeplinkNavigator.openHelpAndSupport(this@StudentErrorListInfoActivity,
                            viewModel.getDataManager().getHelpAndSupportInfo(),
                            viewModel.getCurrentUser().type
                        )
                    }
                }
                "UPDATE" ->{
                    // The outcome arrives through the live data observed in observeState, not from
                    // this call.
                    errorList?.let { viewModel.updateStudents(it) }
                }
                else->{
                    onBackPressed()
                }
            }

        }
    }

    private fun observeState(){
        viewModel.getUpdateStudentsLiveData().observe(this){
            when(it.status){
                Status.SUCCESS->{
                    hideLoading()
                    // The launching intent is sent back as the result data.
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                }
                Status.ERROR->{
                    hideLoading()
                }
                Status.LOADING->{
                    showLoading()
                }
                else->{
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }



}
