/*
 * Shows one course's details, its list of batches and its price or purchase state, and runs the
 * buy, receipt-download and share actions. onCreate finds the course id in a VIEW deep link or an
 * intent extra, injects and attaches the presenter, then asks it for the details, which come back
 * through showCourseDetails or showError. showCourseDetails also stores isPurchased, payableAmount
 * and displayAmount, which onBatchClick reads later. Payment (request 6009) and batch preview
 * (request 6008) both finish by relaunching this activity with a purchased flag, so the success
 * sheet shows on the next load.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.course.CourseDetailModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import com.google.android.material.bottomsheet.BottomSheetDialog
import javax.inject.Inject
import qc.Presenter
import qc.CourseDetailView
import utils.AppConstants
import utils.CurrencyFormatter
import utils.DateUtils3
import utils.ErrorLogger
import utils.ImageLoader
import databinding.CourseDetailBinding

/**
 * Implements the view side of the presenter contract and the batch-click callback of
 * CourseDetailAdapter.
 */
class CourseDetailActivity : BaseActivity(), CourseDetailView, CourseDetailAdapter.Listener {

    @Inject
    lateinit var presenter: Presenter<CourseDetailView>
    /**
     * -1 means no course id was found; onCreate closes the screen if it stays -1.
     */
    private var courseId = -1
    /**
     * Set from model.totalPayableAmount only when the course is not purchased, and sent as
     * PARAM_AMOUNT to the batch screens; it stays 0 on the purchased path.
     */
    private var payableAmount = 0L
    /**
     * Price minus discount, e.g. price 1000 and discount 200 give 800; like payableAmount it is
     * set only when not purchased.
     */
    private var displayAmount = 0f
    /**
     * Chooses which batch screen onBatchClick opens.
     */
    private var isPurchased = false
    lateinit var binding: CourseDetailBinding
    /**
     * Nullable, but setupRecyclerView assigns it in onCreate before any details can arrive, so the
     * later !! calls rely on that order.
     */
    var adapter: CourseDetailAdapter? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CourseDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before any use of presenter below: it is lateinit and is only assigned by
        // injection.
        setupInjection()
        // This also sets up the toolbar, which makes supportActionBar non-null for the title set
        // in showCourseDetails.
        setupRecyclerView()
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            val segments = intent?.data?.pathSegments
            // A deep link must carry the course id as the third path segment; a missing or
            // non-numeric segment falls back to -1.
            courseId = segments?.getOrNull(2)?.toIntOrNull() ?: -1
            // A bad id or a logged-out user is sent to the login landing screen.
            if (courseId == -1 || !presenter.isLoggedIn()) {
                startActivity(Intent(this, LoginLandingActivity::class.java))
                finish()
            }
        } else {
            // Without the extra, courseId stays -1 and the check below ends the screen.
            if (intent.hasExtra("PARAM_COURSE_ID")) {
                courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            }
        }
        // Both launch paths meet here: any unresolved id shows an error and closes.
        if (courseId == -1) {
            showMessage(R.string.error_loading_try_again)
            finish()
        } else {
            presenter.getCourseDetails(courseId)
        }
    }

    override fun onDestroy() {
        // Detaches before super so the presenter no longer holds this view once it is destroyed.
        presenter.detachView()
        super.onDestroy()
    }

    private fun setupInjection() {
        getAppComponent().inject(this)
        presenter.attachView(this)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

    }

    private fun setupRecyclerView() {
        setupToolbar()
        // Keeps the batch list from handling nested scrolling itself.
        ViewCompat.setNestedScrollingEnabled(binding.rvBatches, false)
        adapter = CourseDetailAdapter(this, ArrayList(), listener = this)
        binding.rvBatches.adapter = adapter
        binding.rvBatches.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    override fun showError(message: String) {
        // Hides content and the buy bar; showCourseDetails undoes exactly these three visibility
        // changes.
        binding.layoutContent.visibility = View.GONE
        binding.layoutBuy.visibility = View.GONE
        binding.layoutError.errorContainer.visibility = View.VISIBLE
        binding.layoutError.tvErrorMessage.text = message
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Relaunches with the purchased flag and finishes this instance, so going back does not return
     * to the unpurchased page.
     */
    override fun restartAfterPurchase() {
        startActivity(Intent(this, CourseDetailActivity::class.java)
                .putExtra("PARAM_COURSE_ID", courseId)
                .putExtra("PARAM_COURSE_PURCHASED", true))
        finish()
    }

    override fun showCourseDetails(model: CourseDetailModel?) {
        binding.layoutContent.visibility = View.VISIBLE
        binding.layoutBuy.visibility = View.VISIBLE
        binding.layoutError.errorContainer.visibility = View.GONE
        //show purchase success sheet
        if (intent.hasExtra("PARAM_COURSE_PURCHASED"))
            showPaymentSuccessSheet(model!!.name)
        // With no thumbnail, a dark overlay and the title text are drawn over the placeholder
        // image.
        if (TextUtils.isEmpty(model?.thumbnail)) {
            binding.layoutThumbnail.foreground = ColorDrawable(ContextCompat.getColor(this, R.color.shadow_black))
            binding.tvThumbnailTitle.visibility = View.VISIBLE
        } else {
            binding.layoutThumbnail.foreground = null
            binding.tvThumbnailTitle.visibility = View.GONE
        }

        ImageLoader.loadImage(binding.ivThumbnail, model?.thumbnail, R.drawable.course_placeholder)

        supportActionBar!!.title = model?.name
        binding.tvCourseName.text = model?.name
        binding.tvThumbnailTitle.text = model?.name

        binding.tvDescription.text = model?.description
        if (TextUtils.isEmpty(model?.description)) {
            binding.tvDescription.visibility = View.GONE
        } else {
            binding.tvDescription.visibility = View.VISIBLE
        }
        // The read-more link shows only when the description view has cut its text short.
        if (binding.tvDescription.trimLength < binding.tvDescription.originalLength) {
            binding.tvReadMore.visibility = View.VISIBLE
        } else {
            binding.tvReadMore.visibility = View.GONE
        }
        // The label names the state the next tap will produce; the click handler flips it before
        // toggle(), so a collapsed view reads "read less" right after it expands.
        if (binding.tvDescription.isCollapsed()) {
            binding.tvReadMore.text = getString(R.string.read_more)
        } else {
            binding.tvReadMore.text = getString(R.string.read_less)
        }
        binding.tvReadMore.setOnClickListener {
            if (binding.tvDescription.isCollapsed()) {
                binding.tvReadMore.text = getString(R.string.read_less)
            } else {
                binding.tvReadMore.text = getString(R.string.read_more)
            }
            binding.tvDescription.toggle()
        }
        // Not lifetime: shows "%d %s" from expiryDateValue and the label found by using
        // expiryDateType as an index into getExpiryDateTypes().
        if (model != null && model.lifetime == AppConstants.YesNo.YES.value) {
            binding.tvValidity.text = getString(R.string.lifetime)
        } else {
            binding.tvValidity.text = String.format("%d %s", model?.expiryDateValue,
                    CurrencyFormatter.getInstance()
                    .getExpiryDateTypes()[model?.expiryDateType!!])
        }
        // From here model is smart-cast to non-null: the if branch checks it, and the !! in the
        // else branch throws on null.
        binding.tvSubCourses.text = String.format(getString(R.string.sub_courses), model.batches!!.size)
        // Cleared first so that reloading the details replaces the batches rather than adding to
        // them.
        adapter!!.clear()
        adapter!!.updateBatches(model.batches!!)
        // Students who bought the course see amount paid, date and receipt; other user types see
        // the price breakdown but no buy bar.
        if (model.isPurchased == AppConstants.YesNo.YES.value) {
            isPurchased = true
            if (presenter.getUserType() == AppConstants.UserType2.STUDENT.value) {
                binding.layoutPurchased.visibility = View.VISIBLE
                binding.layoutPrice.visibility = View.GONE
                binding.layoutBuy.visibility = View.GONE
                binding.tvAmountPaid.text = String.format("%s", CurrencyFormatter.getInstance().formatAmount(model.price.minus(model.discount).toString()))
                // receiptDate is parsed as an ISO-8601 UTC timestamp with milliseconds and shown
                // in DateUtils3.outputFormat.
                binding.tvPurchaseDate.text = DateUtils3.formatDate(model.receiptDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.outputFormat)
                binding.tvDownloadReceipt.setOnClickListener { onReceiptClick(this, model, it) }
            } else {
                binding.layoutPurchased.visibility = View.GONE
                binding.layoutPrice.visibility = View.VISIBLE
                binding.layoutBuy.visibility = View.GONE
                binding.tvPrice.text = String.format("%s", CurrencyFormatter.getInstance().formatAmount(model.price.toString()))
                binding.tvDiscount.text = String.format("-%s", CurrencyFormatter.getInstance().formatAmount(model.discount.toString()))
                binding.tvFinalPrice.text = String.format("%s", CurrencyFormatter.getInstance().formatAmount(model.price.minus(model.discount).toString()))
            }
        } else {
            // Not purchased: the buy bar shows the discounted price, while payableAmount keeps the
            // server's totalPayableAmount, which is the figure sent to payment.
            isPurchased = false
            binding.layoutPurchased.visibility = View.GONE
            binding.layoutPrice.visibility = View.VISIBLE
            binding.layoutBuy.visibility = View.VISIBLE
            binding.tvPrice.text = String.format("%s", CurrencyFormatter.getInstance().formatAmount(model.price.toString()))
            binding.tvDiscount.text = String.format("-%s", CurrencyFormatter.getInstance().formatAmount(model.discount.toString()))
            binding.tvFinalPrice.text = String.format("%s", CurrencyFormatter.getInstance().formatAmount(model.price.minus(model.discount).toString()))
            binding.btnBuyNow.text = String.format(getString(R.string.buy_now_for_string), CurrencyFormatter.getInstance().formatAmount(model.price.minus(model.discount).toString(), 2))
            binding.btnBuyNow.setOnClickListener { onPayClick(this, model, it) }
            payableAmount = model.totalPayableAmount
            displayAmount = model.price.minus(model.discount)
        }
        showTermsAndConditions(model.tncUrl)
        if (TextUtils.isEmpty(model.shareUrl)) {
            binding.ivShare.visibility = View.GONE
        } else {
            binding.ivShare.visibility = View.VISIBLE
        }
        // The listener is set even when the share icon is hidden.
        binding.ivShare.setOnClickListener { onShareClick(this, model, it) }

    }

    /**
     * A purchased course opens the full batch screen; otherwise a preview opens for result 6008,
     * which also carries both amounts.
     */
    override fun onBatchClick(courseDetailBatchModel: CourseDetailModel.CourseDetailBatchModel) {
        if (isPurchased) {
            startActivity(Intent(this, OnlineBatchDetailActivity::class.java)
                    .putExtra("PARAM_FOLDER_ID", -1)
                    .putExtra("PARAM_BATCH_CODE", courseDetailBatchModel.batchCode)
                    .putExtra("PARAM_BATCH_NAME", courseDetailBatchModel.name)
                    .putExtra("PARAM_AMOUNT", payableAmount)
                    .putExtra("PARAM_COURSE_ID", courseId)
            )
        } else {
            startActivityForResult(Intent(this, ContentActivity::class.java)
                    .putExtra("PARAM_FOLDER_ID", -1)
                    .putExtra("PARAM_BATCH_CODE", courseDetailBatchModel.batchCode)
                    .putExtra("PARAM_IS_PURCHASED", false)
                    .putExtra("PARAM_AMOUNT", payableAmount)
                    .putExtra("PARAM_TITLE", courseDetailBatchModel.name)
                    .putExtra("PARAM_DISPLAY_AMOUNT", displayAmount)
                    .putExtra("PARAM_COURSE_ID", courseId), 6008)
        }
    }

    /**
     * For request 69 that was granted, or any other request code, this re-clicks the receipt link,
     * which runs downloadReceipt again.
     */
    override fun onPermissionRequestResult(requestCode: Int, granted: Boolean) {
        if (requestCode == 69 && !granted) {
            showMessage(getString(R.string.storage_permission_required_for_download))
        } else {
            binding.tvDownloadReceipt.performClick()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A payment result needs PARAM_RAZORPAY_ID to go to the presenter; a missing amount is
        // sent as 0.
        if (requestCode == 6009 && resultCode == Activity.RESULT_OK) {
            val paymentId = data?.getStringExtra("PARAM_RAZORPAY_ID")
            val amount = data?.getLongExtra("PARAM_AMOUNT", 0L) ?: 0L
            if (paymentId != null)
                presenter.onPaymentSuccess(courseId, paymentId, amount)
            else
                showMessage(R.string.error_occurred)
        } else if (requestCode == 6008 && resultCode == Activity.RESULT_OK) {
            startActivity(Intent(this, CourseDetailActivity::class.java)
                    .putExtra("PARAM_COURSE_ID", courseId)
                    .putExtra("PARAM_COURSE_PURCHASED", true))
            finish()
        }
    }

    /**
     * An empty or null URL means no receipt exists yet, so nothing is downloaded.
     */
    private fun downloadReceipt(receiptUrl: String?) {
        if (TextUtils.isEmpty(receiptUrl)) {
            showMessage(getString(R.string.receipt_not_generated))
            return
        }
        // Below Android 10 the write permission is asked for with code 69, and the answer arrives
        // in onPermissionRequestResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestAppPermissions(69, *presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        } else {
            // The download service gets the URL inside a nested Bundle stored under param_bundle.
            val bundle = Bundle()
            bundle.putString("param_download_url", receiptUrl)
            val intent = Intent(this, DownloadPaymentReceiptService::class.java)
            intent.putExtra("param_bundle", bundle)
            startService(intent)
            showMessage(R.string.receipt_being_downloaded_check_notification)
        }
    }

    override fun onBackPressed() {
        // When this is the task root, as it can be after a deep link, back opens the login landing
        // screen instead of leaving the app.
        if (isTaskRoot) {
            startActivity(Intent(this, LoginLandingActivity::class.java))
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Turns the annotated terms string into text with a tappable link to url, and hides the view
     * when there is no url.
     */
    private fun showTermsAndConditions(url: String?) {
        if (TextUtils.isEmpty(url)) {
            binding.tvTermsConditions.visibility = View.GONE
            return
        }
        binding.tvTermsConditions.visibility = View.VISIBLE

        //Making the text clickable
        try {
            // getText keeps the resource's annotation spans; if the resource has no styling it
            // returns a plain String, the cast fails, and the catch below handles it.
            val fullString = this.getText(R.string.video_store_t_c) as SpannedString
            val modifiedString = SpannableStringBuilder(fullString)

            fullString.getSpans(0, fullString.length, Annotation::class.java)?.let { spans ->
                if (spans.isNotEmpty()) {
                    for (span in spans) {
                        // Each annotation with key "click" becomes a ClickableSpan over the same
                        // range that opens url.
                        if ((span.key == "click")) {
                            modifiedString.setSpan(object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    ErrorLogger.openLink(this@CourseDetailActivity, url)
                                }

                                // Draws the clickable range underlined and in the link color.
                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    ds.isUnderlineText = true
                                    ds.setColor(ContextCompat.getColor(this@CourseDetailActivity, R.color.link))
                                }
                            },
                                    fullString.getSpanStart(span),
                                    fullString.getSpanEnd(span),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }

            binding.tvTermsConditions.text = modifiedString
            binding.tvTermsConditions.movementMethod = LinkMovementMethod.getInstance()
            // A transparent highlight hides the background LinkMovementMethod paints on press.
            binding.tvTermsConditions.highlightColor = Color.TRANSPARENT
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Both buttons in the sheet only dismiss it.
     */
    private fun showPaymentSuccessSheet(courseName: String?) {
        val bottomSheet  = BottomSheetDialog(this)
        // Inflated with no parent; the dialog provides the container in setContentView.
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_success_payment, null)
        val tvCourseName: TextView = view.findViewById<TextView>(R.id.tv_course_name)!!
        val btnSheet: Button = view.findViewById<Button>(R.id.btn_sheet_course)!!
        val tvCheckLater: TextView = view.findViewById<TextView>(R.id.tv_check_later)!!
        tvCourseName.text = courseName
        btnSheet.setOnClickListener {
            bottomSheet.dismiss()
        }
        tvCheckLater.setOnClickListener {
            bottomSheet.dismiss()
        }

        bottomSheet.setContentView(view)
        bottomSheet.show()
    }

    /**
     * Uses the receiptUrl of the model that was bound when the listener was set.
     */
    private fun onReceiptClick(activity: CourseDetailActivity, model: CourseDetailModel, it: View) {
        activity.downloadReceipt(model.receiptUrl)

    }

    /**
     * The course id goes out twice, as PARAM_ID with label "courseId" and as PARAM_COURSE_ID; the
     * result comes back in onActivityResult under 6009.
     */
    private fun onPayClick(activity: CourseDetailActivity, model: CourseDetailModel, it: View) {
        activity.startActivityForResult(Intent(activity, CommonOnlinePayActivity::class.java)
                .putExtra("PARAM_AMOUNT", model.totalPayableAmount)
                .putExtra("PARAM_ID", courseId.toString())
                .putExtra("PARAM_ID_LABEL", "courseId")
                .putExtra("PARAM_COURSE_ID", model.id.toString())
                .putExtra("PARAM_COURSE_NAME", model.name), 6009)
    }

    private fun onShareClick(activity: CourseDetailActivity, model: CourseDetailModel, it: View) {
        // Shares only when the presenter allows it.
        if (presenter.canShare()) {
            CurrencyFormatter.getInstance().share(activity, model.shareUrl!!, null)
        }
    }

}
