/*
 * A settings screen that shows the current build configuration and lets the user edit it. The user
 * can edit org and API fields, choose an environment and a URL for each vertical, add URLs, and
 * save or restore through BuildInfoViewModel. onCreate injects dependencies, gets the view model
 * and binds the views. The editing panel is built once, guarded by environmentsLoaded, and radio
 * selections write straight into the shared config's Vertical objects. Saving posts "UPDATE", and
 * a successful event replaces the config with copy(). Adding a URL changes the vertical, rebuilds
 * the panel and then triggers the save click.
 */
package co.valmera.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import co.valmera.app.ui.base.BaseActivity
import javax.inject.Inject
import t7.BuildInfoViewModel
import config.BuildVariantChecker
import t7.ConfigEvent
import t7.Environment
import t7.EnvironmentClickListener
import t7.Vertical
import t7.formatBaseUrl
import t7.formatKey
import t7.formatLabel
import t7.formatName
import t7.formatSocketUrl
import t7.formatVersion
import t7.formatWebsite
import utils.isNumeric
import utils.toVisibility
import utils.AppLogger
import databinding.ActivityBuildInfoBinding
import databinding.EnvironmentItemBinding
import databinding.VerticalItemBinding
import chat.ChatRepository

class ValmeraBuildInfo : BaseActivity() {
    lateinit var binding: ActivityBuildInfoBinding
    val updateAction = "UPDATE"
    val deleteAction = "DELETE"
    /**
     * Environment radio ids are envIdBase + index, so environment index 2 gets 19832; the same
     * base is passed to every EnvironmentClickListener.
     */
    val envIdBase = 19830
    val verticalIdBase = 29830
    lateinit var viewModel: BuildInfoViewModel
    /**
     * Holds one radio per environment. It is cleared on every build and handed by reference to
     * each EnvironmentClickListener.
     */
    val radioButtons = ArrayList<RadioButton>()

    /**
     * Keeps populateEnvironments from adding rows twice; only reloadEnvironments resets it, after
     * it empties the container.
     */
    var environmentsLoaded = false
    val TAG = ValmeraBuildInfo::class.java.simpleName

    @Inject
    lateinit var environment: BuildVariantChecker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBuildInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must run before bindConfigToViews, because environment is lateinit and is read there.
        appComponent.inject(this)
        if (!BuildVariantChecker.isAllowed(this.application)) {
            finish()
        }

        viewModel = ViewModelProvider(this, vmFactory).get(BuildInfoViewModel::class.java)

        bindConfigToViews()
    }

    private fun bindConfigToViews() {
        Log.v(TAG, "ENV: BuildInfo $environment")
        // The header reads "<orgId> - <orgCode> | <variant name>".
        binding.s.text = "${environment.config.orgId} - ${environment.config.orgCode} | ${environment.variant.name}"
        binding.f.setText(environment.config.appId)
        binding.g.setText(environment.config.apiVersion)
        binding.o.text = formatName(environment.variant)
        binding.p.text = formatBaseUrl(environment.variant)
        binding.t.text = formatSocketUrl(environment.variant)
        binding.v.text = ChatRepository.getCurrentChannel()
        binding.q.text = formatVersion(environment.variant)
        binding.x.text = formatWebsite(environment.variant)
        binding.u.text = formatKey(environment.variant)
        binding.r.text = formatLabel(environment.variant)

        // These two fields stay read-only until populateEnvironments enables them.
        binding.f.isEnabled = false
        binding.g.isEnabled = false

        // Builds the panel at most once and disables its own button until b is clicked again.
        binding.c.setOnClickListener { view: View ->
            binding.i.visibility = View.VISIBLE
            populateEnvironments(environment)
            view.isEnabled = false
            // Scroll to the bottom
            binding.l.scrollTo(0, binding.b.bottom)
        }

        binding.b.setOnClickListener { view: View ->
            binding.i.visibility = View.GONE
            binding.c.isEnabled = true
        }

        // Clears old errors, then checks k (non-blank and numeric), j (non-blank) and g (numeric),
        // stopping at the first failure. Only when all pass are the four texts written to the
        // config and UPDATE posted.
        binding.e.setOnClickListener { view: View ->
            binding.j.error = null
            binding.k.error = null
            if (binding.k.text.isNullOrBlank() || !isNumeric(binding.k.text.toString())) {
                binding.k.error = "Please provide valid Org Id (Numbers only)"
                return@setOnClickListener
            }
            if (binding.j.text.isNullOrBlank()) {
                binding.j.error = "Please provide Org Code"
                return@setOnClickListener
            }
            if (binding.g.text.isNullOrBlank() || !isNumeric(binding.g.text.toString())) {
                binding.g.error = "Please provide valid api version (Numbers only)"
                return@setOnClickListener
            }
            // The config is changed in place before the view model receives the action.
            environment.config.orgCode = binding.j.text.toString()
            environment.config.orgId = binding.k.text.toString()
            environment.config.appId = binding.f.text.toString()
            environment.config.apiVersion = binding.g.text.toString()
            viewModel.postAction(updateAction)
        }
        binding.d.setOnClickListener { view: View ->
            Snackbar.make(binding.d, "Confirm Restore ?", Snackbar.LENGTH_LONG).setAction("Yes") { onConfirmDelete(it) }.show()
        }

        // Only successful events are handled, so hideProgress is called only on success.
        viewModel.configEvents.observe(this) { event: ConfigEvent ->
            if (event.isSuccess) {
                when (event.action) {
                    updateAction -> {
                        // save a copy of the current config
                        AppLogger.logDebug(TAG, "Saving Config: \n${environment.config}")
                        environment.config = environment.config.copy()
                        showToast("Saved Updated Config!")
                    }
                    // A successful DELETE does nothing here beyond the hideProgress call below.
                    deleteAction -> {

                    }
                }
                hideProgress()
            }
        }
    }

    /**
     * The toast is shown as soon as the user confirms, before the delete is posted and whatever
     * its result.
     */
    private fun onConfirmDelete(view: View) {
        showToast("Successfully deleted config file ${environment.fileName}")
        viewModel.postAction(deleteAction)
    }

    /**
     * Fills the four fields from the config, then builds one row per environment, nested with a
     * block per vertical holding one radio per URL.
     */
    private fun populateEnvironments(environment: BuildVariantChecker) {
        if (environmentsLoaded) return

        val config = environment.config

        binding.k.setText(config.orgId)
        binding.j.setText(config.orgCode)
        binding.f.setText(config.appId)
        binding.g.setText(config.apiVersion)
        binding.f.isEnabled = true
        binding.g.isEnabled = true

        // Cleared so that a rebuild does not keep radios from rows that were removed.
        radioButtons.clear()

        val dependentRadioViews = ArrayList<View>()

        config.environments.forEachIndexed { index: Int, env: Environment ->
            val isChecked = config.selectedIndex == index
            val envLayout = EnvironmentItemBinding.inflate(layoutInflater, binding.h, false)

            envLayout.c.text = env.name
            envLayout.c.tag = env
            envLayout.c.isChecked = isChecked

            radioButtons.add(envLayout.c)
            dependentRadioViews.add(envLayout.b)


            val verticalIds = ArrayList<RadioGroup>()

            env.verticals.forEachIndexed { index: Int, vertical: Vertical ->
                val verticalLayout = VerticalItemBinding.inflate(layoutInflater, envLayout.b, false)
                // The vertical index restarts at 0 in every environment, so the first vertical of
                // each environment gets 29830.
                verticalLayout.root.id = verticalIdBase + index
                verticalLayout.c.text = vertical.name
                verticalLayout.c.setOnClickListener { view1 ->
                    onAddUrlClick(vertical, view1)
                }
                // A random base from 0 to 29999 for this vertical's URL buttons. Each button id is
                // groupId + index, so onVerticalChecked recovers the index by subtraction: with
                // groupId 1200, id 1202 gives index 2.
                val groupId = newRandomId()

                // One listener is shared by all URL buttons of this vertical and carries its
                // groupId.
                val verticalClickListener =
                    CompoundButton.OnCheckedChangeListener { compoundButton, checked ->
                        onVerticalChecked(groupId, environment, compoundButton, checked)
                    }
                vertical.urls.forEachIndexed { index: Int, url: String ->
                    val radioBtn = RadioButton(verticalLayout.root.context)
                    radioBtn.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    radioBtn.textSize = 14f

                    radioBtn.id = groupId + index
                    radioBtn.text = url
                    radioBtn.isChecked = vertical.selectedIndex == index
                    radioBtn.setOnCheckedChangeListener(verticalClickListener)
                    radioBtn.tag = vertical
                    // URL buttons are usable only when their environment is the checked one.
                    radioBtn.isEnabled = isChecked

                    verticalLayout.b.addView(radioBtn)
                }
                verticalIds.add(verticalLayout.b)

                envLayout.b.addView(verticalLayout.root)

            }

            // When the environment radio's checked state changes, every URL button under it is
            // enabled or disabled to match. The lambda parameter named isEnabled is that checked
            // state.
            envLayout.c.setOnCheckedChangeListener { group: CompoundButton?, isEnabled: Boolean ->

                for (rid in verticalIds) {
                    val radioGroup: RadioGroup = rid
                    val childCount = radioGroup.childCount

                    for (i in 0..<childCount) {
                        val button = radioGroup.getChildAt(i) as RadioButton
                        button.isEnabled = isEnabled
                    }


                }
            }


            // Each environment gets its own listener, but all of them share the same radioButtons
            // and dependentRadioViews lists. Those lists keep filling during this loop, so each
            // listener sees every environment's views.
            val environmentClickListener =
                EnvironmentClickListener(environment, envIdBase, radioButtons, dependentRadioViews)

            envLayout.c.setOnClickListener(environmentClickListener)
            envLayout.c.id = envIdBase + index
            envLayout.b.visibility = isChecked.toVisibility()
            binding.h.addView(envLayout.root)
        }

        // Set only after every row has been added.
        environmentsLoaded = true
    }

    private fun onVerticalChecked(
        groupId: Int,
        environment: BuildVariantChecker,
        compoundButton: CompoundButton,
        checked: Boolean
    ) {
        // The tag was set to the owning Vertical when the button was built.
        val vertical = compoundButton.tag as Vertical
        if (checked) {
            // Uncheck events only log. The choice lives in the Vertical until an UPDATE posts the
            // config.
            vertical.selectedIndex = compoundButton.id - groupId
        }
        AppLogger.logDebug(
            TAG, "Config: \n$vertical\nComplete == \n${environment.config}"
        )
    }

    private fun onAddUrlClick(vertical: Vertical, view: View) {
        val inputEt = EditText(this@ValmeraBuildInfo)
        inputEt.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        inputEt.hint = "Enter URL"
        // setHeight takes pixels.
        inputEt.height = 250

        AlertDialog.Builder(this@ValmeraBuildInfo)
            .setView(inputEt)
            .setPositiveButton("Add") { dialog, which ->
                onUrlAdded(
                    inputEt,
                    vertical,
                    this@ValmeraBuildInfo,
                    dialog,
                    which
                )
            }
            .setNegativeButton("Close") { dialog, which -> onDialogClose(dialog, which) }
            .show()
    }

    /**
     * populateEnvironments overwrites the four fields with config values. Their current texts are
     * captured first and restored after the rebuild, so unsaved edits survive.
     */
    private fun reloadEnvironments() {
        val fields = listOf(binding.k, binding.j, binding.f, binding.g)
        val texts = fields.map { it.text.toString() }
        binding.h.removeAllViews()
        environmentsLoaded = false
        populateEnvironments(environment)
        fields.forEachIndexed { i, field -> field.setText(texts[i]) }
    }

    /**
     * Returns a value from 0 to 29999.
     */
    private fun newRandomId(): Int {
        return (Math.random() * 30000).toInt()
    }

    companion object {
        private fun onUrlAdded(
            inputEt: EditText,
            vertical: Vertical,
            buildInfo: ValmeraBuildInfo,
            dialog: DialogInterface,
            which: Int
        ) {
            if (inputEt.text.isNullOrBlank()) {
                inputEt.error = "Please enter URL"
                return
            }
            // Builds a new list with the URL appended and assigns it back. The new URL becomes
            // selected: with 3 URLs, selectedIndex becomes 3.
            val newUrls = ArrayList(vertical.urls)
            newUrls.add(inputEt.text.toString())
            vertical.urls = newUrls
            vertical.selectedIndex = vertical.urls.size - 1
            dialog.dismiss()
            buildInfo.showMessage("URL added.")
            // Rebuilds the panel so the new radio appears, then clicks save to run validation and
            // post UPDATE.
            buildInfo.reloadEnvironments()
            buildInfo.binding.e.performClick()
        }


        private fun onDialogClose(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
