/*
 * Lets the user pick one landing screen, plus optional parameters or a URL, from a list the
 * presenter loads, and hands the choice back to the calling screen. onCreate inflates the binding,
 * attaches the presenter and reads any incoming LandingModel before asking for the screens. The
 * presenter answers through showLandingScreens, which builds one row per screen and then either
 * selects the first row or restores the incoming choice. The current choice is kept in
 * selectedScreenIndex and selectedLandingModel, which selectScreen, restoreSelection, the picker
 * listeners and the URL watcher all change. Done returns that model and the notification count
 * with RESULT_OK.
 */
package co.valmera.app.ui.common.notifications.landing

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.notifications.landing.LandingScreenModel
import co.valmera.app.data.model.notifications.landing.LandingScreenResponseModel
import co.valmera.app.ui.base.BaseActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import javax.inject.Inject
import mvp.LandingView
import mvp.LandingMvpPresenter
import utils.AppConstants
import databinding.ActivityLandingBinding

/**
 * Row i of llLandingScreens stands for landingScreens[i]; the radio, visibility and restore code
 * all reach rows by that child index.
 */
class LandingActivity : BaseActivity(), LandingView {
    @Inject
    lateinit var presenter: LandingMvpPresenter<LandingView>

    /**
     * Stays null until the presenter responds, so selectScreen, restoreSelection and
     * updateParamVisibility do nothing before then.
     */
    private var landingScreens: ArrayList<LandingScreenModel>? = null
    private var inflater: LayoutInflater? = null
    /**
     * Copied from the response and sent back with Done; it is null if Done is pressed before any
     * response arrives.
     */
    private var totalNotificationCount: Int? = null

    private lateinit var binding: ActivityLandingBinding
    /**
     * -1 means no screen is selected. radioCheckedListener compares against it to ignore the check
     * that updateRadioChecks sets itself.
     */
    private var selectedScreenIndex = -1
    private var pendingIndex = -1
    private var pendingIndexAlt = -1
    /**
     * Starts empty and may be replaced by the incoming extra. Every selection step writes into
     * this one object, which Done returns.
     */
    private var selectedLandingModel = LandingModel()

    companion object {}

    /**
     * Binding must exist before injection, because the URL watcher and selectScreen use it. The
     * presenter must be attached before initViews asks it to fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLandingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        injectDependencies()
        initViews()
    }

    private fun initViews() {
        setupToolbar()
        // The extra is used only if it really is a LandingModel; otherwise the empty default
        // stays.
        val bundleData: Boolean = intent.hasExtra("param_landing_model")
        if (bundleData) {
            val parcelableExtra = intent.getParcelableExtra<Parcelable>("param_landing_model")
            val model = parcelableExtra as? LandingModel
            if (model != null) {
                selectedLandingModel = model
            }
        }
        // Cached before the fetch so that showLandingScreens and showParamSheet can inflate rows
        // and sheet items when the response arrives.
        inflater = LayoutInflater.from(this@LandingActivity)
        presenter.fetchLandingScreens()
        // Done is enabled by selectScreen and disabled by URL validation, so this sends whatever
        // the model holds at that moment.
        binding.btnDone.setOnClickListener {
            val intent = Intent()
            intent.putExtra("param_landing_model", selectedLandingModel)
            intent.putExtra("TOTAL_NOTIFICATION_COUNT", totalNotificationCount)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun setupToolbar() {
        binding.toolbar.title = getString(R.string.title_landing)
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)

        // Home-as-up shows the back arrow, whose android.R.id.home click is handled in
        // onOptionsItemSelected.
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun injectDependencies() {
        // The presenter is a lateinit field filled by injection, so it must be injected before
        // onAttach touches it.
        appComponent.inject(this)
        presenter.onAttach(this)
    }

    /**
     * For each screen, inflates a row and tags its name area and radio with the index. URL screens
     * get a text field with a validator. Other screens get a picker for paramOne if it has values,
     * and any screen gets a paramTwo picker if it has values. Each picker first shows its list's
     * first name.
     */
    override fun showLandingScreens(response: LandingScreenResponseModel?) {
        val screens = response?.landingPages
        landingScreens = screens
        totalNotificationCount = response?.totalNotificationsSent
        if (screens != null) {
            for (i in screens.indices) {
                val layout = inflater?.inflate(R.layout.layout_landing_screen_group, binding.llLandingScreens, false) as LinearLayout
                val rlScreenName = layout.findViewById<RelativeLayout>(R.id.rlScreenName)!!
                rlScreenName.tag = i
                rlScreenName.setOnClickListener(screenClickListener)
                val tvTitle = layout.findViewById<TextView>(R.id.tvLandingScreen)!!
                tvTitle.text = screens[i].name
                val rbScreen = layout.findViewById<RadioButton>(R.id.rbLandingScreen)!!
                rbScreen.tag = i
                rbScreen.setOnCheckedChangeListener(radioCheckedListener)
                if (screens[i].type == AppConstants.LandingScreenType.URL.value) {
                    val paramsUrl = inflater?.inflate(R.layout.layout_landing_screen_param_edit_text, layout, false) as LinearLayout
                    val etUrl = paramsUrl.findViewById<EditText>(R.id.et_url)!!
                    val tvInvalidUrl = paramsUrl.findViewById<TextView>(R.id.tv_invalid_url)!!
                    // One NameId per URL row. The watcher rewrites its name on every edit and
                    // stores this same object as paramOne.
                    val id = NameId()
                    etUrl.addTextChangedListener(UrlTextWatcher(tvInvalidUrl,this,id))
                    layout.findViewById<LinearLayout>(R.id.llParamContainer)!!.addView(paramsUrl)
                } else {
                    // No paramOne picker is added for a non-URL screen whose list is null or
                    // empty.
                    if (screens[i].paramOne?.values != null && screens[i].paramOne?.values?.size!! > 0) {
                        val paramsLayout = inflater?.inflate(R.layout.layout_landing_screen_param, layout, false) as LinearLayout
                        val tvParamOne = paramsLayout.findViewById<TextView>(R.id.tvTitle)!!
                        tvParamOne.text = screens[i].paramOne?.label
                        val tvSelect = paramsLayout.findViewById<TextView>(R.id.tvParamName)!!
                        tvSelect.text = screens[i].paramOne?.values!![0].name
                        val arrValues = screens[i].paramOne?.values!!
                        paramsLayout.findViewById<RelativeLayout>(R.id.rlParamName)!!.setOnClickListener {
                            showParamSheet(arrValues, ParamOneSelectListener(this,arrValues,paramsLayout))
                        }
                        layout.findViewById<LinearLayout>(R.id.llParamContainer)!!.addView(paramsLayout)
                    }
                }
                // For a non-URL screen with both lists, the paramOne picker is container child 0
                // and the paramTwo picker is child 1; restoreSelection reads the pickers by those
                // positions.
                if (screens[i].paramTwo?.values != null && screens[i].paramTwo?.values?.size!! > 0) {
                    val paramsLayout = inflater?.inflate(R.layout.layout_landing_screen_param, layout, false) as LinearLayout
                    val tvParamTwo = paramsLayout.findViewById<TextView>(R.id.tvTitle)!!
                    tvParamTwo.text = screens[i].paramTwo?.label
                    val tvSelect = paramsLayout.findViewById<TextView>(R.id.tvParamName)!!
                    tvSelect.text = screens[i].paramTwo?.values!![0].name
                    val arrValues = screens[i].paramTwo?.values!!
                    paramsLayout.findViewById<RelativeLayout>(R.id.rlParamName)!!.setOnClickListener {
                        showParamSheet(arrValues, ParamTwoSelectListener(this,arrValues,paramsLayout))
                    }
                    layout.findViewById<LinearLayout>(R.id.llParamContainer)!!.addView(paramsLayout)
                }
                binding.llLandingScreens.addView(layout)
            }
        }
        // With no incoming model the first screen becomes the default. Otherwise the extra is read
        // again and matched by value in restoreSelection.
        if (!intent.hasExtra("param_landing_model")) {
            if (screens != null && screens.size > 0) {
                selectScreen(0)
            }
        } else {
            if (screens != null && screens.size > 0) {
                val intentLanding = intent.getParcelableExtra<LandingModel>("param_landing_model")
                restoreSelection(intentLanding)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showParamSheet(list: ArrayList<NameId>?, onParamSelected: ParamSelectedListener) {
        if (list != null) {
            val dialog = BottomSheetDialog(this)
            val sheetView = inflater?.inflate(R.layout.layout_bottom_sheet_landing_screen, null)
            sheetView?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
                dialog.dismiss()
            }
            sheetView?.findViewById<TextView>(R.id.tv_heading)?.text = getString(R.string.select)
            val layout = sheetView?.findViewById<LinearLayout>(R.id.llParams)
            for (i in list.indices) {
                val textView = inflater?.inflate(R.layout.layout_param_item, layout, false) as TextView?
                textView?.text = list[i].name
                textView?.setOnClickListener {
                    try {
                        val hashMap = HashMap<String,String>()
                        hashMap["value"] = list[i].name.toString()

                    } catch (e: Exception) {
                    }

                    // The index is into the same list the listener holds, so list[position] is the
                    // tapped value.
                    onParamSelected.onParamSelected(i, list[i])
                    dialog.dismiss()
                }
                layout?.addView(textView)

            }
            dialog.setContentView(sheetView!!)
            dialog.show()
        }
    }

    /**
     * Callback through which the bottom sheet reports the chosen value to the row that opened it.
     */
    interface ParamSelectedListener{
        fun onParamSelected(position: Int, param: NameId)
    }

    /**
     * Stores the chosen value as paramOne and shows its name on the picker in its own row.
     */
    private class ParamOneSelectListener(
        val activity: LandingActivity,
        private val list: ArrayList<NameId>,
        private val layout: LinearLayout
    ) : ParamSelectedListener {
        override fun onParamSelected(position: Int, param: NameId) {
            activity.selectedLandingModel.paramOne = list[position]
            val tvParamTwo = layout.findViewById<TextView>(R.id.tvParamName)!!
            tvParamTwo.text = param.name
        }
    }

    /**
     * Same as ParamOneSelectListener, but writes paramTwo.
     */
    private class ParamTwoSelectListener(
        val activity: LandingActivity,
        private val list: ArrayList<NameId>,
        private val layout: LinearLayout
    ) : ParamSelectedListener {
        override fun onParamSelected(position: Int, param: NameId) {
            activity.selectedLandingModel.paramTwo = list[position]
            val tvParamTwo = layout.findViewById<TextView>(R.id.tvParamName)!!
            tvParamTwo.text = param.name
        }
    }

    /**
     * Checks the URL field after each edit and keeps the error label, the Done button and paramOne
     * in step with the text.
     */
    private class UrlTextWatcher(private val view: TextView,
                            private val activity: LandingActivity,
                            private val id: NameId) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        /**
         * The trimmed text must pass both URLUtil.isValidUrl and Patterns.WEB_URL. A bare host
         * name with no scheme matches WEB_URL but fails isValidUrl, so the error is shown and Done
         * is disabled.
         */
        override fun afterTextChanged(s: Editable?) {
            if (
                URLUtil.isValidUrl(s.toString().trim())
                && Patterns.WEB_URL.matcher(s.toString().trim()).matches()
            ) {
                view.visibility = View.GONE
                activity.binding.btnDone.isEnabled = true
                activity.binding.btnDone.isFocusable = true
            } else {
                view.visibility = View.VISIBLE
                activity.binding.btnDone.isEnabled = false
                activity.binding.btnDone.isFocusable = false
            }
            // paramOne is updated even for invalid text; the disabled Done button is what keeps
            // such text from being returned.
            id.name = s.toString().trim()
            activity.selectedLandingModel.paramOne = id
        }
    }

    /**
     * Tapping a row's name area selects the screen whose index is stored in its tag.
     */
    private val screenClickListener = View.OnClickListener { view ->
        if (view.tag is Int) {
            selectScreen(view.tag as Int)
        }
    }

    /**
     * Reacts only to a radio becoming checked for a different screen. updateRadioChecks checks the
     * selected radio itself, and since selectedScreenIndex is already set by then, this does not
     * call selectScreen again.
     */
    private val radioCheckedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (buttonView?.tag is Int && isChecked && buttonView.tag as Int != selectedScreenIndex) {
            selectScreen(buttonView.tag as Int)
        }
    }

    /**
     * Checks only the selected row's radio and clears the rest. updateParamVisibility runs once,
     * when the selected row is reached.
     */
    private fun updateRadioChecks() {
        for (child in 0 until binding.llLandingScreens.childCount) {
            val layout = binding.llLandingScreens.getChildAt(child) as LinearLayout
            val rb = layout.findViewById<RadioButton>(R.id.rbLandingScreen)!!
            if (child == selectedScreenIndex) {
                rb.isChecked = true
                updateParamVisibility()
            } else {
                rb.isChecked = false
            }
        }
    }

    /**
     * Hides every row's parameter container, then shows only the selected row's container if it
     * has parameters.
     */
    private fun updateParamVisibility() {
        if (selectedScreenIndex == -1) {
            return
        }
        for (child in 0 until binding.llLandingScreens.childCount) {
            val layout = (binding.llLandingScreens.getChildAt(child) as LinearLayout).findViewById<LinearLayout>(R.id.llParamContainer)!!
            layout.visibility = View.GONE
        }
        if (landingScreens == null) {
            return
        }
        if (selectedScreenIndex >= 0 && selectedScreenIndex < landingScreens!!.size) {
            val screen = landingScreens!![selectedScreenIndex]
            // A non-URL screen with two paramOne values and no paramTwo list gives true. If that
            // screen also had an empty paramTwo list, the next line would turn it to false.
            var hasParams = if (screen.type != AppConstants.LandingScreenType.URL.value) {
                (screen.paramOne?.values?.size ?: 0) > 0
            } else {
                true
            }
            // A second parameter list, when present, alone decides whether the container is shown
            landingScreens!![selectedScreenIndex].paramTwo?.values?.let { hasParams = it.size > 0 }
            if (hasParams) {
                val layout = (binding.llLandingScreens.getChildAt(selectedScreenIndex)).
                findViewById<LinearLayout>(R.id.llParamContainer)!!
                layout.visibility = View.VISIBLE
                // selectScreen has just enabled Done, so the URL in this row's field (child 0 of
                // its container) is checked again here, and Done is disabled if it fails.
                if (landingScreens!![selectedScreenIndex].type == AppConstants.LandingScreenType.URL.value) {
                    val etUrl = layout.getChildAt(0).findViewById<EditText>(R.id.et_url)!!
                    val validUrl = URLUtil.isValidUrl(etUrl.text.toString().trim())
                    val webUrlMatch = Patterns.WEB_URL.matcher(etUrl.text.toString().trim()).matches()
                    if (!(validUrl && webUrlMatch)) {
                        binding.btnDone.isEnabled = false
                        binding.btnDone.isFocusable = false
                    }
                }

            }
        }
    }

    /**
     * The toolbar arrow acts like back. The activity then finishes without setResult, so the
     * caller gets RESULT_CANCELED.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Ignored before the list loads or for an index out of range. Copies the screen's name and
     * value, enables Done, and resets each parameter to its list's first value. For a URL screen,
     * paramOne is instead a new NameId holding the field's current trimmed text.
     */
    private fun selectScreen(index: Int) {
        if (landingScreens == null) return
        if (index in landingScreens!!.indices) {
            selectedLandingModel.name = landingScreens!![index].name
            selectedLandingModel.value = landingScreens!![index].value
            // Enabled here on every selection; updateParamVisibility, reached through
            // updateRadioChecks, disables it again if the URL is invalid.
            binding.btnDone.isEnabled = true
            binding.btnDone.isFocusable = true
            selectedLandingModel.paramOne = null
            selectedLandingModel.paramTwo = null
            landingScreens!![index].paramOne?.values?.let {
                if (it.size > 0) selectedLandingModel.paramOne = it[0]
            }
            landingScreens!![index].paramTwo?.values?.let {
                if (it.size > 0) selectedLandingModel.paramTwo = it[0]
            }
            if (landingScreens!![index].type == AppConstants.LandingScreenType.URL.value) {
                (binding.llLandingScreens.getChildAt(index) as LinearLayout?)?.findViewById<EditText>(R.id.et_url)?.let {
                    val id = NameId()
                    id.name = it.text.toString().trim()
                    selectedLandingModel.paramOne = id
                }
            }
            // Must be set before updateRadioChecks so that the radio listener sees the new index
            // and does not select again.
            selectedScreenIndex = index
            updateRadioChecks()
        }
    }

    /**
     * Finds each screen whose value equals the incoming model's value. It copies name and value,
     * then picks the list entries whose ids match the incoming parameters and shows their names on
     * the pickers.
     */
    private fun restoreSelection(model: LandingModel?) {
        if (landingScreens == null || landingScreens!!.size <= 0) {
            return
        }
        // The loop does not stop at a match, so if several screens share the value, the last one
        // ends up selected. If none matches, selectedScreenIndex stays -1 and no row is checked.
        for (i in landingScreens!!.indices) {
            if (landingScreens!![i].value.equals(model?.value)) {
                selectedLandingModel.name = model?.name
                selectedLandingModel.value = model?.value
                val layout = binding.llLandingScreens.getChildAt(i) as LinearLayout?
                val values = landingScreens!![i].paramOne?.values
                if (values != null && values.size > 0) {
                    values.forEach {id ->
                        if (model != null && model.paramOne != null && id.id == model.paramOne?.id) {
                            selectedLandingModel.paramOne = id
                        } else {
                            // Acts as continue: entries whose id differs from the incoming
                            // paramOne are skipped.
                            return@forEach
                        }
                        layout?.findViewById<LinearLayout>(R.id.llParamContainer)?.getChildAt(0)
                            ?.findViewById<TextView>(R.id.tvParamName)?.text = model.paramOne?.name
                    }
                }
                val valuesTwo = landingScreens!![i].paramTwo?.values
                if (valuesTwo != null && valuesTwo.size > 0) {
                    valuesTwo.forEach {id ->
                        if (model != null && model.paramTwo != null && id.id == model.paramTwo?.id) {
                            selectedLandingModel.paramTwo = id
                        } else {
                            return@forEach
                        }
                        layout?.findViewById<LinearLayout>(R.id.llParamContainer)?.getChildAt(1)
                            ?.findViewById<TextView>(R.id.tvParamName)?.text = model.paramTwo?.name
                    }
                }
                // Unlike selectScreen, this leaves Done's enabled state unchanged and does not
                // reset parameters to their first values.
                selectedScreenIndex = i
                updateRadioChecks()
            }
        }
    }
}
