/*
 * Shows one coupon's details, loaded through the presenter by the coupon code taken from the
 * launching intent, and lets an editable coupon be activated or deactivated, deleted or have its
 * limits changed. onCreate inflates the binding, attaches the presenter, reads the code and
 * editability, requests the details and wires the click handlers. bindCouponDetails fills the
 * views and sets the status flags, and those flags together with isEditable decide which actions
 * are shown. Edits go through bottom sheets that check the new value against the other limits
 * shown on screen before calling the presenter. The result callbacks then dismiss the matching
 * sheet and fetch the details again, so the screen is redrawn from fresh data.
 */
package co.valmera.app.ui.tutor.couponManagement.coupondetails

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cg.MvpPresenter
import cg.CouponDetailsView

import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory
import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponDetailModel2
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel2
import co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses
import co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection
import co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails

import com.google.android.material.bottomsheet.BottomSheetDialog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

import javax.inject.Inject

import utils.CurrencyFormatter
import utils.DateUtils3
import utils.DrawableUtils
import utils.ImageLoader

import databinding.ActivityCouponDetailsBinding

import dialogs.ConfirmDialog

import utils.ViewUtils
import androidx.core.content.ContextCompat
import config.AppConfig

/**
 * Acts as the view for an injected presenter; every presenter call here passes couponCode, which
 * is null if the intent carried no PARAM_COUPON_CODE extra.
 */
class CouponDetails : BaseActivity(), CouponDetailsView {

    /**
     * Filled by getAppComponent().inject in initPresenter; any access before that throws because
     * the property is lateinit.
     */
    @Inject
    lateinit var presenter: MvpPresenter<CouponDetailsView>
    /**
     * The three sheet fields hold the most recently built sheet so that onUsageUpdateResult can
     * dismiss it once the server accepts the change; each open replaces the old instance.
     */
    var minOrderValueSheet: BottomSheetDialog? = null
    /**
     * isComingSoon, isExpired, isActive and isExpiredOrExhausted stay null until the first
     * bindCouponDetails, then each becomes true or false by comparing the status text.
     */
    var isComingSoon: Boolean? = null
    var couponType: String? = null
    var couponName: String? = null
    private var isExpired: Boolean? = null
    private var couponCode: String? = null
    private var minimumCartValue: String? = null
    /**
     * Read from the PARAM_IS_EDITABLE extra with a default of false; it controls the edit sheets,
     * the status and delete buttons, and the Edit menu item.
     */
    var isEditable: Boolean = false
    private var discountAmount: Float = 0f
    private var courseType: String? = null
    private var isActive: Boolean? = null
    lateinit var binding: ActivityCouponDetailsBinding
    var overallUsageSheet: BottomSheetDialog? = null
    var usagePerStudentSheet: BottomSheetDialog? = null
    private var isExpiredOrExhausted: Boolean? = null
    private var couponDescription: String = ""

    companion object

    /**
     * Injection must run before onAttach, because presenter is only assigned by inject.
     */
    fun initPresenter() {
        this.let {
            getAppComponent().inject(it)
            presenter.onAttach(this)
        }
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.coupon_details))
    }

    /**
     * The suffix names the target state and is used both in the message and, upper-cased, in the
     * positive button label; the dialog cannot be cancelled, so only its two buttons close it.
     */
    private fun showActivationDialog(fromInactiveToActive: Boolean) {
        val suffix =
            if (fromInactiveToActive) getString(R.string.active_small) else getString(R.string.inactive_small)
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.sure_to_make_coupon_active_inactive) + " $couponCode $suffix?")
            .setCancelable(false)
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dismissDialog(dialog) }
            .setPositiveButton(getString(R.string.make_active_inactive, suffix.uppercase())) { dialog, _ ->
                confirmStatusChange(fromInactiveToActive, dialog)
            }.create().also {
                if (!it.isShowing) it.show()
            }
    }

    private fun dismissDialog(dialog: DialogInterface?) {
        dialog?.dismiss()
    }

    /**
     * The direction flag reaches onStatusUpdated as str and picks the activated or inactivated
     * message.
     */
    private fun confirmStatusChange(fromInactiveToActive: Boolean, dialog: DialogInterface?) {
        presenter.updateCouponStatus(couponCode, fromInactiveToActive)
        dialog?.dismiss()
    }

    private fun showDeleteDialog() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.sure_to_delete_coupon, couponCode))
            .setCancelable(false)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dismissDeleteDialog(dialog) }
            .setPositiveButton(R.string.delete) { dialog, _ -> onDeleteConfirmed(dialog) }
            .create().also {
                if (!it.isShowing) it.show()
            }

    }

    private fun dismissDeleteDialog(dialog: DialogInterface?) {
        dialog?.dismiss()
    }

    /**
     * The delete request is sent and the listing screen is started at once, without waiting for
     * the presenter's answer; this activity is not finished here.
     */
    private fun onDeleteConfirmed(dialog: DialogInterface?) {
        presenter.deleteCoupon(couponCode)
        startActivity(Intent(this, CouponListing::class.java))
        dialog?.dismiss()
    }

    /**
     * Checks run in order: zero is refused first; if the overall limit shows the no-limit text
     * (ignoring case), any other value passes; otherwise the value must not exceed the overall
     * limit. With an overall limit of 10, 12 is refused and 10 is accepted. The overall label must
     * hold either that text or an integer.
     */
    private fun validateUsagePerStudent(limit: Int): Boolean {
        return when {
            limit == 0 -> {
                showMessage(getString(R.string.usqage_should_not_0))
                false
            }

            binding.tvCouponUsageLimit.text.toString().trim().equals(
                getString(R.string.no_limit),
                true
            ) -> true

            binding.tvCouponUsageLimit.text.toString().toInt() < limit -> {
                showMessageRes(R.string.usage_per_student_should_not_be_greater_than_coupon_usage)
                false
            }

            else -> true
        }
    }

    /**
     * Picks the share button style from the organisation's isGenericShare flag; it runs once in
     * onCreate, after the presenter is attached.
     */
    private fun updateShareButton() {
        val organizationDetails = presenter.getOrganizationDetails()
        if (ViewUtils.isEnabled(organizationDetails?.isGenericShare)) {
            binding.llShare.background =
                ContextCompat.getDrawable(this, R.drawable.bg_btn_primary)
            binding.tvShare.text = getString(R.string.share_this_coupon)
            binding.ivShare.setImageResource(R.drawable.ic_generic_share)
        } else {
            binding.llShare.background =
                ContextCompat.getDrawable(this, R.drawable.bg_btn_share_whatsapp)
            binding.tvShare.text = getString(R.string.share_on_whatsapp)
            binding.ivShare.setImageResource(R.drawable.ic_whatsapp_outline)
        }
    }

    /**
     * Treats the input as epoch milliseconds and formats its date and time parts separately in the
     * default locale, then joins them with the resource template.
     */
    private fun formatDateTime(milliseconds: Long): String {
        val date = Date(milliseconds)
        val dateFormat =
            SimpleDateFormat(DateUtils3.DATE_PATTERN, Locale.getDefault())
        val timeFormat = SimpleDateFormat(DateUtils3.TIME_PATTERN, Locale.getDefault())
        return String.format(
            getString(R.string.comma_separated_full_date_time),
            dateFormat.format(date),
            timeFormat.format(date)
        )
    }

    /**
     * A null timestamp stays null; otherwise the string is parsed as milliseconds.
     */
    private fun formatTimestamp(timestamp: String?): String? {
        return timestamp?.toLong()?.let {
            formatDateTime(it)
        }
    }

    /**
     * Checks run in order: while usage per student shows the no-limit text, any finite overall
     * limit is refused; zero is refused; a per-student value above the new limit is refused. With
     * 5 per student, an overall limit of 3 is refused and 5 is accepted.
     */
    private fun validateOverallUsage(overallUsage: Int): Boolean {
        return when {
            binding.tvUsagePerStudent.text.toString().trim().equals(
                getString(R.string.no_limit),
                true
            ) -> {
                showMessage(getString(R.string.coupon_usage_limit_not_be_lesser_than_usage_per_student))
                false
            }

            overallUsage == 0 -> {
                showMessage(getString(R.string.coupon_usage_not_be_0))
                false
            }

            binding.tvUsagePerStudent.text.toString().toInt() > overallUsage -> {
                showMessageRes(R.string.coupon_usage_limit_not_be_lesser_than_usage_per_student)
                false
            }

            else -> true
        }
    }

    /**
     * Only an exact zero is refused; negative values are not checked here.
     */
    private fun validateMinOrderValue(minOrderValue: Int): Boolean {
        return when {
            minOrderValue == 0 -> {
                showMessage(getString(R.string.min_order_value_not_0))
                false
            }

            else -> true
        }
    }

    /**
     * Builds a new sheet on every call but does not show it; the caller calls show(). Setting the
     * peek height to the full display height opens the sheet at full size.
     */
    private fun showOverallUsageSheet(amount: String?) {
        overallUsageSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.coupon_bottomsheet_editoverallusage, null)
        overallUsageSheet?.setContentView(view)
        overallUsageSheet?.behavior?.let {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            it.setPeekHeight(height, false)
        }

        val save: Button = view.findViewById<Button>(R.id.tvSave)!!
        val editText: EditText = view.findViewById<EditText>(R.id.value)!!
        val cardName: TextView = view.findViewById<TextView>(R.id.amount)!!
        val code: TextView = view.findViewById<TextView>(R.id.couponCode)!!
        val checkbox: CheckBox = view.findViewById<CheckBox>(R.id.unlimitedCheckbox)!!
        val label: TextView = view.findViewById<TextView>(R.id.tvUnlimited)!!

        // The field and checkbox are set before the checkbox listener is attached, so this setup
        // does not trigger that listener.
        if (binding.tvCouponUsageLimit.text.toString().equals(
                getString(R.string.no_limit),
                true
            )
        ) {
            editText.setText(getString(R.string.unlimited_in_coupon))
            disableView(editText)
            checkbox.isChecked = true
        } else {
            editText.setText(binding.tvCouponUsageLimit.text.toString())
            enableView(editText)
        }
        editText.setSelection(editText.text.length)

        // Tapping the label flips the checkbox, which fires the listener below.
        label.setOnClickListener { checkbox.isChecked = !checkbox.isChecked }
        // Unchecking clears the field, so a number has to be typed before saving.
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                editText.setText(getString(R.string.unlimited_in_coupon))
                disableView(editText)
            } else {
                editText.setText("")
                enableView(editText)
            }
        }

        cardName.text = amount
        code.text = couponCode

        // -1 is sent to mean unlimited. The sheet stays open after saving; it is dismissed only in
        // onUsageUpdateResult.
        save.setOnClickListener {
            if (checkbox.isChecked.not()) {
                if (editText.text.toString().trim() != "") {
                    if (validateOverallUsage(editText.text.toString().toInt())) {
                        presenter.updateCouponUsageLimit(
                            couponCode,
                            editText.text.toString().toInt()
                        )
                    }
                } else showMessage(getString(R.string.coupon_usage_minit_should_not_empty))
            } else presenter.updateCouponUsageLimit(couponCode, -1)
        }
        view.findViewById<ImageView>(R.id.tvCross)!!.setOnClickListener {
            overallUsageSheet?.dismiss()
        }
    }

    /**
     * enableView and disableView set all four flags together, so a locked field can neither be
     * focused nor typed into.
     */
    private fun enableView(view: View) {
        view.isEnabled = true
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.isClickable = true
    }

    private fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    /**
     * Same layout pattern as the overall usage sheet, but with no unlimited option; the field is
     * prefilled with the minimum order value shown on screen.
     */
    private fun showMinOrderValueSheet(amount: String?) {
        minOrderValueSheet = BottomSheetDialog(this)
        val view =
            layoutInflater.inflate(R.layout.coupon_botomsheet_edit_minimumordervalue, null)
        minOrderValueSheet?.setContentView(view)
        minOrderValueSheet?.behavior?.let {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            it.setPeekHeight(height, false)
        }

        val editText: EditText = view.findViewById<EditText>(R.id.value)!!
        val cardName: TextView = view.findViewById<TextView>(R.id.amount)!!
        val code: TextView = view.findViewById<TextView>(R.id.couponCode)!!
        val save: Button = view.findViewById<Button>(R.id.tvSave)!!

        cardName.text = amount
        code.text = couponCode
        editText.setText(binding.tvMinimumOrderValue.text.toString())
        editText.setSelection(editText.text.length)

        // The value is parsed and sent as a Float; it is rounded up to an Int only for the zero
        // check, so a decimal entry is accepted.
        save.setOnClickListener {
            if (!editText.text.toString().trim().isBlank()) {
                // The text is parsed as a Float, so a value such as 99.5 is kept as 99.5 when it
                // is sent.
                val minOrderValue = editText.text.toString().toFloat()
                if (validateMinOrderValue(ceil(minOrderValue).toInt()))
                    presenter.updateMinimumOrderValue(
                        couponCode, minOrderValue
                    )
            } else showMessage(getString(R.string.min_order_value_not_be_empty))
        }
        view.findViewById<ImageView>(R.id.tvCross)!!.setOnClickListener {
            minOrderValueSheet?.dismiss()
        }
    }

    /**
     * Builds the usage-per-student sheet; like the other sheets, it is shown by the caller.
     */
    private fun showUsagePerStudentSheet(amount: String?) {
        usagePerStudentSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.coupon_botomsheet_edit_usageperstudent, null)
        usagePerStudentSheet?.setContentView(view)
        usagePerStudentSheet?.behavior?.let {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            it.setPeekHeight(height, false)
        }

        val save: Button = view.findViewById<Button>(R.id.tvSave)!!
        val editText: EditText = view.findViewById<EditText>(R.id.value)!!
        val cardName: TextView = view.findViewById<TextView>(R.id.amount)!!
        val code: TextView = view.findViewById<TextView>(R.id.couponCode)!!
        val checkbox: CheckBox = view.findViewById<CheckBox>(R.id.unlimitedCheckbox)!!
        val label: TextView = view.findViewById<TextView>(R.id.tvUnlimited)!!

        cardName.text = amount
        code.text = couponCode

        // As in the overall sheet, this prefill runs before the checkbox listener exists.
        if (binding.tvUsagePerStudent.text.toString().equals(
                getString(R.string.no_limit),
                true
            )
        ) {
            editText.setText(getString(R.string.unlimited_in_coupon))
            disableView(editText)
            checkbox.isChecked = true
        } else {
            editText.setText(binding.tvUsagePerStudent.text.toString())
            enableView(editText)
        }

        label.setOnClickListener {
            checkbox.isChecked = !checkbox.isChecked
        }

        editText.setSelection(editText.text.length)

        checkbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                editText.setText(getString(R.string.unlimited_in_coupon))
                disableView(editText)
            } else {
                editText.setText("")
                enableView(editText)
            }
        }


        // When unlimited is checked, -1 is sent only if the overall limit is itself the no-limit
        // text; an unlimited per-student value cannot fit under a finite overall limit, so that
        // case shows the error.
        save.setOnClickListener {
            if (checkbox.isChecked.not()) {
                if (editText.text.toString().trim() != "") {
                    if (validateUsagePerStudent(editText.text.toString().toInt())) {
                        presenter.updateUsagePerStudent(
                            couponCode,
                            editText.text.toString().toInt()
                        )
                    }
                } else showMessage(getString(R.string.usage_per_student_should_not_empty))
            } else {
                if (binding.tvCouponUsageLimit.text.toString().trim().equals(
                        getString(R.string.no_limit),
                        true
                    )
                ) presenter.updateUsagePerStudent(couponCode, -1)
                else showMessage(getString(R.string.usage_per_student_should_not_be_greater_than_coupon_usage))
            }
        }
        view.findViewById<ImageView>(R.id.tvCross)!!.setOnClickListener {
            usagePerStudentSheet?.dismiss()
        }
    }

    /**
     * The unused View parameter lets this be passed as a method reference to setOnClickListener,
     * like the other handlers below.
     */
    private fun openCouponHistory(view: View) {
        Intent(this, CouponHistory::class.java).apply {
            putExtra("PARAM_COUPON_CODE", couponCode)
            startActivity(this)
        }
    }

    /**
     * A null isActive, before the first bind, is treated as inactive and leads to the activation
     * prompt.
     */
    private fun onStatusToggleClicked(view: View) {
        if (isActive == true) showActivationDialog(false)
        else showActivationDialog(true)
    }

    private fun onComingSoonClicked(view: View) = showMessage(getString(R.string.coming_soon))

    /**
     * The shared text joins the app name, a link built from the deep-link base and the
     * organisation code; the share flag falls back to 0 when no organisation details are
     * available.
     */
    private fun onShareClicked(view: View) {
        val text = getString(R.string.app_name) + " App : http://" +
                getString(R.string.deeplink_base_url_org) + "/app/store?orgCode=" +
                AppConfig.getOrgCode()
        CurrencyFormatter.AmountFormatterHolder.getInstance().shareCoupon(
            this, text,
            couponName, couponCode,
            presenter.getOrganizationDetails()?.isGenericShare ?: 0
        )
    }

    private fun openUsageDetails(view: View) {
        Intent(this, CouponUsageDetails::class.java).apply {
            putExtra("PARAM_COUPON_CODE", couponCode)
            startActivity(this)
        }
    }

    /**
     * couponType comes from bindCouponDetails; any value other than "Public", including null
     * before binding, opens the student details screen with the code and editability.
     */
    private fun openStudentDetails(view: View) {
        if (couponType == "Public") Intent(
            this,
            CouponStudentSelection::class.java
        ).apply {
            putExtra("COUPON_DETAILS_SCREEN", true)
            startActivity(this)
        }
        else Intent(this, CouponStudentDetails::class.java).apply {
            putExtra("PARAM_COUPON_CODE", couponCode)
            putExtra("PARAM_IS_EDITABLE", isEditable)
            startActivity(this)
        }
    }

    /**
     * courseType is "All" only when the assigned-courses count reads All or ALL; then the course
     * details screen gets the screen marker and the minimum cart value, and otherwise the
     * selected-courses screen gets the code.
     */
    private fun openCourseDetails(view: View) {
        if (courseType == "All")
            Intent(
                this,
                CouponCourseDetails::class.java
            ).apply {
                putExtra(
                    "PARAM_COUPON_TYPE",
                    "COUPON_DETAILS_SCREEN"
                )
                putExtra("PARAM_MINIMUM_CART_VALUE", minimumCartValue)
                startActivity(this)
            }
        else Intent(this, CouponSelectedCourses::class.java).apply {
            putExtra("PARAM_COUPON_CODE", couponCode)
            putExtra("PARAM_IS_EDITABLE", isEditable)
            startActivity(this)
        }
    }

    /**
     * The sheet is rebuilt on each tap, so it always starts from the value currently shown.
     */
    private fun onMinOrderValueClicked(view: View) {
        if (isEditable) {
            showMinOrderValueSheet(couponName)
            minOrderValueSheet?.show()
        } else {
            showMessage(getString(R.string.coupon_created_by_other_tutor))
        }
    }

    private fun onUsagePerStudentClicked(view: View) {
        if (isEditable) {
            showUsagePerStudentSheet(couponName)
            usagePerStudentSheet?.show()
        } else {
            showMessage(getString(R.string.coupon_created_by_other_tutor))
        }
    }

    private fun onOverallUsageClicked(view: View) {
        if (isEditable) {
            showOverallUsageSheet(couponName)
            overallUsageSheet?.show()
        } else {
            showMessage(getString(R.string.coupon_created_by_other_tutor))
        }
    }

    /**
     * Nothing happens while isActive is null; an active coupon gets the cannot-delete notice
     * instead of the delete confirmation.
     */
    private fun onDeleteClicked(view: View) {
        isActive?.let {
            if (it) showCannotDeleteDialog()
            else showDeleteDialog()
        }
    }

    /**
     * A null model is ignored. The counts are read from fixed positions in countList: 0 usage till
     * date, 1 total students, 2 assigned courses, 3 minimum order value, 4 overall usage limit, 5
     * usage per student.
     */
    override fun bindCouponDetails(baseModel: CouponStudentBaseModel2?) {
        baseModel?.let {
            val data = it.data
            couponName = data?.name
            // The label row is shown only when a label is present; otherwise it is hidden.
            data?.label?.let { couponLabel ->
                binding.tvCouponLabel.visibility = View.VISIBLE
                binding.tvCouponLabel.text = couponLabel.text
                ImageLoader.setTextColor(
                    binding.tvCouponLabel,
                    couponLabel.color, "#000000"
                )
            } ?: run { binding.tvCouponLabel.visibility = View.GONE }
            data?.discount?.let { discount ->
                discountAmount = discount
            }
            data?.description?.let { description ->
                couponDescription = description
            }
            binding.tvHeading.text =
                data?.heading

            binding.tvCouponName.text = data?.name
            val couponTypeModel = data?.couponTypeModel
            binding.tvCouponType.text = couponTypeModel?.text
            ImageLoader.setTextColor(
                binding.tvCouponType,
                couponTypeModel?.color, "#99000000"
            )
            val statusModel = data?.statusModel
            binding.tvCouponStatus.text = statusModel?.text
            // The status pill is tinted with the status colour, or with the fallback "#52B062"
            // when the colour is null.
            ImageLoader.tintDrawable(
                binding.llCouponStatus.background,
                statusModel?.color.let { strColor ->
                    val str = strColor ?: "#52B062"
                    Color.parseColor(str)
                }
            )
            binding.tvSubheading.text = data?.subheading
            val couponCodeModel = data?.couponCodeModel
            binding.tvCouponCodeLabel.text =
                "${couponCodeModel?.label} : "
            binding.tvCouponCode.text = couponCodeModel?.code
            // Each flag compares the same status string with a different resource, so at most one
            // of the status groups can be true for a single response.
            isActive =
                data?.statusModel?.status == getString(R.string.active_caps)
            isExpiredOrExhausted =
                data?.statusModel?.status == getString(R.string.expired_caps) || data?.statusModel
                    ?.status == getString(R.string.exhausted_caps)
            isComingSoon =
                data?.statusModel?.status == getString(R.string.coming_soon_caps)
            // isExpired is true for the inactive status, and it drives the make-active controls
            // below.
            isExpired =
                data?.statusModel?.status == getString(R.string.inactive_caps)
            var cartType: String? = null
            // For example, a third count of "3" gives "Few", while "ALL" gives "All".
            cartType =
                (if (data?.countList?.get(2)?.value == "All" || data?.countList?.get(2)?.value == "ALL") {
                    "All"
                } else {
                    "Few"
                }).toString()
            courseType = cartType


            // A null type turns into the string "null" through toString, so it is classed as
            // Public; only "Private" in any letter case gives Private.
            couponType =
                if (!data?.couponTypeModel?.type
                        .toString().equals("Private", true)
                ) "Public" else "Private"

            // The blocks below run in order, and each one only changes the views it names. Views
            // not set by the block that matches keep the state they already had.
            if (isExpiredOrExhausted == true) {
                binding.deleteLayout.visibility = if (isEditable) View.VISIBLE else View.GONE
                binding.llMakeInactive.visibility = View.GONE
                binding.llShare.visibility = View.GONE
                binding.llShareSection.visibility = View.GONE
                binding.llShareCoupon.visibility = View.GONE
            }

            if (isComingSoon == true) {
                binding.deleteLayout.visibility = if (isEditable) View.VISIBLE else View.GONE
                binding.llMakeInactive.visibility = View.GONE
                binding.llShare.visibility = View.GONE
                binding.llShareSection.visibility = View.GONE
                binding.llShareCoupon.visibility = View.GONE
            }

            // An active coupon keeps sharing visible; only an editable one also gets the
            // make-inactive and delete controls.
            if (isActive == true) {
                if (isEditable) {
                    val dr = DrawableUtils.getDrawable(
                        R.drawable.make_inactive,
                        this
                    )
                    binding.llMakeInactive.visibility = View.VISIBLE
                    binding.ivMakeInactive.background = dr
                    binding.tvMakeInactive.text = getString(R.string.make_inactive)
                    binding.deleteLayout.visibility = View.VISIBLE
                } else {
                    binding.deleteLayout.visibility = View.GONE
                    binding.llMakeInactive.visibility = View.GONE
                }

                binding.llShare.visibility = View.VISIBLE
                binding.llShareSection.visibility = View.VISIBLE

            }
            if (isExpired == true) {
                if (isEditable) {
                    val dr = DrawableUtils.getDrawable(
                        R.drawable.make_active,
                        this
                    )
                    binding.llMakeInactive.visibility = View.VISIBLE
                    binding.ivMakeInactive.background = dr
                    binding.tvMakeInactive.text = getString(R.string.make_active)
                    binding.deleteLayout.visibility = View.VISIBLE

                } else {
                    binding.llMakeInactive.visibility = View.GONE
                    binding.deleteLayout.visibility = View.GONE
                }

                binding.llShare.visibility = View.GONE
                binding.llShareSection.visibility = View.GONE
                binding.llShareCoupon.visibility = View.GONE
            }

            // The start date arrives as a millisecond string and is formatted in the same way as
            // the end date.
            val minimumCart = data?.startDate

            binding.tvStartDate.text = formatTimestamp(minimumCart)
            val usageLimit = data?.endDate

            // "-1" marks a coupon without an end
            if (usageLimit == "-1")
                binding.tvEndDate.text =
                    getString(R.string.unlimited_in_coupon)
            else binding.tvEndDate.text = formatTimestamp(usageLimit)
            binding.tvUsageTillDateLabel.text = data?.countList?.get(0)?.text
            binding.tvUsageTillDateCount.text =
                data?.countList?.get(0)?.value
            binding.tvTotalStudentsLabel.text = data?.countList?.get(1)?.text
            binding.tvTotalStudentsCount.text =
                data?.countList?.get(1)?.value
            binding.tvAssignedCoursesLabel.text = data?.countList?.get(2)?.text
            binding.tvAssignedCourses.text =
                data?.countList?.get(2)?.value
            // Kept so that openCourseDetails can pass it on to the course details screen.
            minimumCartValue = data?.countList?.get(3)?.value
            binding.tvMinimumOrderValueLabel.text =
                data?.countList?.get(3)?.text
            binding.tvMinimumOrderValue.text = data?.countList?.get(3)?.value
            binding.tvCouponUsageLimitLabel.text = data?.countList?.get(4)?.text
            // The usage validators and sheet prefills later read these two labels back, either as
            // the no-limit text or as integers.
            binding.tvCouponUsageLimit.text =
                data?.countList?.get(4)?.value
            binding.tvUsagePerStudentLabel.text =
                data?.countList?.get(5)?.text
            binding.tvUsagePerStudent.text = data?.countList?.get(5)?.value
        }
    }

    /**
     * Not cancellable; its listener ignores both buttons, so the notice only closes through the
     * dialog's own handling.
     */
    private fun showCannotDeleteDialog() {
        ConfirmDialog(
            this,
            1,
            R.drawable.ic_close_cross_red_circle,
            getString(R.string.cannot_delete_coupon),
            getString(R.string.your_coupon_code_is_active_visible),
            getString(R.string.okay),
            CouponDetailsDialogListener(),
            false,
            ""
        ).apply {
            setCancelable(false)
            if (isShowing.not()) show()
        }
    }

    /**
     * When success is true, the answer is read from data.success, and a false or missing value
     * shows the generic error. Otherwise a non-null data.result counts as success, and str chooses
     * between the activated and inactivated messages. Both success paths fetch the details again.
     */
    override fun onStatusUpdated(baseModel: CouponDetailModel2?, success: Boolean?, str: Boolean) {
        if (success == true) {
            baseModel?.data?.success?.let { result ->
                if (result) {
                    showMessage(getString(R.string.coupon_code_deleted))
                    presenter.fetchCouponDetails(couponCode)
                } else showMessageRes(R.string.something_went_wrong)
            } ?: run { showMessageRes(R.string.something_went_wrong) }
        } else baseModel?.data?.result?.let {
            if (str) showMessage(getString(R.string.coupon_activated))
            else showMessage(getString(R.string.coupon_inactivated))
            presenter.fetchCouponDetails(couponCode)
        } ?: run { showMessageRes(R.string.something_went_wrong) }
    }

    /**
     * The sheet is dismissed only when a result is present. An updateType outside 0–2 dismisses
     * nothing, but the details are still fetched again.
     */
    override fun onUsageUpdateResult(baseModel: CouponDetailModel2?, updateType: Int) {
        baseModel?.data?.result?.let {
            // 0: minimum order value, 1: overall usage limit, 2: usage per student
            when (updateType) {
                0 -> {
                    minOrderValueSheet?.dismiss()
                    showMessage(getString(R.string.min_order_value_updated))
                }

                1 -> {
                    overallUsageSheet?.dismiss()
                    showMessage(getString(R.string.coupon_usage_limit_updated))
                }

                2 -> {
                    usagePerStudentSheet?.dismiss()
                    showMessage(getString(R.string.usage_per_student_updated))
                }
            }
            presenter.fetchCouponDetails(couponCode)
        } ?: run { showMessageRes(R.string.something_went_wrong) }
    }

    /**
     * Back and the toolbar home button both open the listing screen and close this one, instead of
     * returning to the previous screen.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, CouponListing::class.java))
        finish()
    }

    /**
     * The binding must be inflated before setContentView and before any listener is attached.
     * initPresenter must come before fetchCouponDetails and updateShareButton, which both use the
     * presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCouponDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initPresenter()
        setupToolbar()
        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        isEditable =
            intent.getBooleanExtra("PARAM_IS_EDITABLE", false)
        presenter.fetchCouponDetails(couponCode)
        binding.tvViewHistory.setOnClickListener(this::openCouponHistory)
        updateShareButton()
        binding.llMakeInactive.setOnClickListener(this::onStatusToggleClicked)
        binding.llShareCoupon.setOnClickListener(this::onComingSoonClicked)
        binding.llShare.setOnClickListener(this::onShareClicked)
        binding.tvUsageTillDate.setOnClickListener(this::openUsageDetails)
        binding.tvTotalStudents.setOnClickListener(this::openStudentDetails)
        binding.llAssignedcourses.setOnClickListener(this::openCourseDetails)
        binding.llMinimumOrderValue.setOnClickListener(this::onMinOrderValueClicked)
        binding.usagePerStudent.setOnClickListener(this::onUsagePerStudentClicked)
        binding.couponUsageLimit.setOnClickListener(this::onOverallUsageClicked)
        binding.deleteLayout.setOnClickListener(this::onDeleteClicked)
    }

    /**
     * The single-option menu is reused here with its title changed to Edit.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_single_option, menu)
        val item: MenuItem = menu.findItem(R.id.option_1)
        item.title = getString(R.string.edit)
        return true
    }

    /**
     * Runs each time the menu is prepared, so the Edit item follows the current isEditable value.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.option_1)?.let {
            it.setVisible(isEditable)
        }
        return true
    }

    /**
     * Replaces the coupon code and editability from the new intent and fetches again; the binding
     * and click listeners set up in onCreate are reused.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        couponCode = intent?.getStringExtra("PARAM_COUPON_CODE")
        isEditable =
            intent?.getBooleanExtra("PARAM_IS_EDITABLE", false) ?: false
        presenter.fetchCouponDetails(couponCode)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed(); true
            }

            // Opens the coupon creation flow in edit mode for this coupon.
            R.id.option_1 -> {
                Intent(this, CouponCreateDiscountType::class.java).apply {
                    putExtra("PARAM_EDIT_COUPON", true)
                    putExtra(
                        "PARAM_COUPON_CODE",
                        couponCode
                    )
                    startActivity(this)
                }; true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
