/*
 * Lets the user edit a six-row grading scale, with A at index 0 down to F at index 5, where each
 * row has a min and a max field. Only the min fields take typing: each lower row's max is disabled
 * and filled by copying the min of the row above, A's max stays at 100, and F's min is held at 0.
 * Grades fetched by the presenter arrive in showGrades, which fills the fields and only then
 * attaches the listeners. Saving walks the rows from F up to A, checks each one and sends the
 * collected grades to the presenter once A is reached.
 */
package co.valmera.app.ui.common.customgrading

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.EditText
import co.valmera.app.R
import co.valmera.app.data.model.gradingSetting.GradingSetting
import co.valmera.app.ui.base.BaseActivity
import j9.CustomGradingView
import j9.GradingPresenter
import com.google.gson.JsonObject
import utils.ErrorLogger
import databinding.ActivityCustomGradingBinding
import javax.inject.Inject

class CustomGradingActivity: BaseActivity(), CustomGradingView {

    private lateinit var binding: ActivityCustomGradingBinding

    @Inject
    lateinit var presenter: GradingPresenter<CustomGradingView>

    /**
     * Index 0 is grade A and index 5 is grade F; both arrays stay null until initViews fills them.
     */
    private var minValueFields : Array<EditText>? = null
    private var maxValueFields : Array<EditText>? = null
    /**
     * Built fresh on every save and filled row by row by putGrade.
     */
    private var gradesPayload: JsonObject? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomGradingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before initViews, because initViews calls presenter.fetchGrades and needs the
        // injected presenter with this view already attached.
        injectDependencies()
        initViews()
        setupToolbar()

    }

    private fun injectDependencies() {
        getAppComponent().inject(this)
        presenter.attachView(this)
    }
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.custom_grading_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initViews() {

        binding.layoutGradeA.tvGradeLabel.text = getString(R.string.label_custom_gradingA)
        binding.layoutGradeB.tvGradeLabel.text = getString(R.string.label_custom_gradingB)
        binding.layoutGradeC.tvGradeLabel.text = getString(R.string.label_custom_gradingC)
        binding.layoutGradeD.tvGradeLabel.text = getString(R.string.label_custom_gradingD)
        binding.layoutGradeE.tvGradeLabel.text = getString(R.string.label_custom_gradingE)
        binding.layoutGradeF.tvGradeLabel.text = getString(R.string.label_custom_gradingF)
        binding.layoutGradeA.tvSeparator.text = ""
        binding.layoutGradeF.tvOperator.text = "<="
        // A's max is fixed at 100 and cannot be edited, so grade A always reaches the top of the
        // scale.
        binding.layoutGradeA.etMax.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
        binding.layoutGradeA.etMax.setText("100")
        binding.layoutGradeA.etMax.isEnabled = false
        minValueFields = arrayOf(binding.layoutGradeA.etMin, binding.layoutGradeB.etMin, binding.layoutGradeC.etMin, binding.layoutGradeD.etMin, binding.layoutGradeE.etMin,binding.layoutGradeF.etMin)
        maxValueFields = arrayOf(binding.layoutGradeA.etMax, binding.layoutGradeB.etMax, binding.layoutGradeC.etMax, binding.layoutGradeD.etMax, binding.layoutGradeE.etMax,binding.layoutGradeF.etMax)

        // Clears and disables the max fields of B to F only, because the loop starts at start+1.
        // Their values come later from showGrades or from applyMaxValue.
        disableMaxRange(0,5)
        presenter.fetchGrades()
    }

    /**
     * Rows are filled from F up to A, so a zero min in a higher row clears the lower rows after
     * they have been filled. For example, if B's min is 0, the mins of C to F end up empty and
     * disabled.
     */
    override fun showGrades(grades: GradingSetting) {
        grades.gradeF?.let {
            // F's min is always shown as 0, whatever the fetched value holds.
            minValueFields?.get(5)?.setText("0")
            maxValueFields?.get(5)?.setText(it.max.toString())
        }
        grades.gradeE?.let {
            minValueFields?.get(4)?.setText(it.min.toString())
            maxValueFields?.get(4)?.setText(it.max.toString())
            clearLowerGradesIfZero(it.min, 4)
        }
        grades.gradeD?.let {
            minValueFields?.get(3)?.setText(it.min.toString())
            maxValueFields?.get(3)?.setText(it.max.toString())
            clearLowerGradesIfZero(it.min, 3)
        }
        grades.gradeC?.let {
            minValueFields?.get(2)?.setText(it.min.toString())
            maxValueFields?.get(2)?.setText(it.max.toString())
            clearLowerGradesIfZero(it.min, 2)
        }
        grades.gradeB?.let {
            minValueFields?.get(1)?.setText(it.min.toString())
            maxValueFields?.get(1)?.setText(it.max.toString())
            clearLowerGradesIfZero(it.min, 1)
        }
        grades.gradeA?.let {
            minValueFields?.get(0)?.setText(it.min.toString())
            clearLowerGradesIfZero(it.min, 0)
        }

        // Listeners are attached only after the setText calls above, so filling the fields does
        // not fire onGradeInputChanged.
        setupListeners()
    }

    override fun navigateBack() {
        onBackPressed()
    }

    /**
     * A null min does nothing, since only an exact 0 marks the bottom of the scale.
     */
    private fun clearLowerGradesIfZero(min: Int?, startIndex : Int) {
        if (min == 0) {
            clearMinRange(startIndex, 5)
        }
    }
    @SuppressLint("SetTextI18n")
    private fun setupListeners() {
        binding.layoutGradeA.etMin.addTextChangedListener(createGradeTextWatcher(0))
        binding.layoutGradeB.etMin.addTextChangedListener(createGradeTextWatcher(1))
        binding.layoutGradeC.etMin.addTextChangedListener(createGradeTextWatcher(2))
        binding.layoutGradeD.etMin.addTextChangedListener(createGradeTextWatcher(3))
        binding.layoutGradeE.etMin.addTextChangedListener(createGradeTextWatcher(4))
        // The lowest grade must always start at zero
        binding.layoutGradeF.etMin.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Resetting the text to "0" fires this watcher again with "0", which is not above
            // zero, so it stops after one round.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s.toString().isEmpty()){
                    showMessage(getString(R.string.value_cant_be_empty))
                }else if (s.toString().toInt() > 0){
                    binding.layoutGradeF.etMin.setText("0")
                    showMessage(getString(R.string.value_must_be_zero))
                }

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // F is left out here because its min is handled by the watcher above. Losing focus re-runs
        // the check on the finished value, which lets applyMaxValue do its focus-dependent
        // clearing.
        minValueFields?.forEachIndexed { i, field ->
            if (i < 5) field.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus && textOf(field).isNotEmpty()) onGradeInputChanged(textOf(field), i)
            }
        }

        binding.btnSave.setOnClickListener { validateAndSubmit() }
    }

    private fun disableMaxRange(start: Int, end: Int) {
        for (x in start+1..end) {
            maxValueFields?.get(x)?.apply {
                setText("")
                isEnabled = false
            }
        }

    }
    private fun clearMinRange(start: Int, end: Int) {
        for (x in start+1..end) {
            minValueFields?.get(x)?.apply {
                text?.clear()
                isEnabled = false
            }
        }

    }
    private fun enableMinRange(start: Int, end: Int) {
        // A row whose min already holds 0 ends the pass: the rows below it are cleared and
        // disabled, and the return leaves the whole method, so later rows are not re-enabled.
        for (x in start+1..end) {
            minValueFields?.get(x)?.apply {
                if (text.toString().isNotEmpty() && text.toString().toInt()==0){
                    clearMinRange(x, 5)
                    return
                }
                isEnabled = true
            }
        }
    }
    /**
     * Rows with a disabled min are skipped. Each remaining row needs both values, needs min below
     * max, and, except for A, needs its max to equal the min of the row above. For example, D with
     * max 60 passes only if C's min is 60.
     */
    private fun validateAndSubmit() {
        gradesPayload = JsonObject()
        for (i in 5 downTo 0) {
            if (minValueFields?.get(i)?.isEnabled!!) {
                if (textOf(minValueFields?.get(i)).isEmpty() || textOf(maxValueFields?.get(i)).isEmpty()) {
                    showMessage(R.string.value_cant_be_empty)
                    return
                }else{
                    println(i)
                    val minValue = textOf(minValueFields?.get(i)).toInt()
                    val maxValue = textOf(maxValueFields?.get(i)).toInt()
                    if(minValue >= maxValue){
                        showMessage(getString(R.string.min_value_cant_be_greater_than_max))
                        return
                    }else{
                        if(i!=0){
                            if(textOf(minValueFields?.get(i-1)).isEmpty()){
                                showMessage(getString(R.string.min_value_cant_be_empty))
                                // The row is not added to the payload, and checking goes on with
                                // the next row up.
                                continue
                            }
                            if(maxValue!=textOf(minValueFields?.get(i-1)).toInt()){
                                showMessage(getString(R.string.values_should_be_continuous))
                                return
                            }
                        }

                        putGrade(i, minValue, maxValue)
                    }

                }
            }
        }
    }
    /**
     * Each grade becomes an object with "min" and "max" under its letter key, for example
     * "A":{"min":90,"max":100}. Only index 0 sends the payload, wrapped as {"grades": {...}}.
     */
    private fun putGrade(i: Int, minValue: Int, maxValue: Int) {
        val grade = JsonObject().apply {
            addProperty("min", minValue)
            addProperty("max", maxValue)
        }
        when (i) {
            0 -> {
                // Grade A is collected last, so the payload is complete here
                gradesPayload?.add("A", grade)
                val payload = JsonObject()
                payload.add("grades", gradesPayload)
                presenter.saveGrades(payload)

            }
            1 -> {
                gradesPayload?.add("B", grade)
            }
            2 -> {
                gradesPayload?.add("C", grade)
            }
            3 -> {
                gradesPayload?.add("D", grade)
            }
            4 -> {
                gradesPayload?.add("E", grade)
            }
            5 -> {
                gradesPayload?.add("F", grade)
            }
        }

    }

    private fun createGradeTextWatcher(gradeIndex: Int): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onGradeInputChanged(s.toString(), gradeIndex)
            }
            override fun afterTextChanged(s: Editable) {}
        }
    }

    /**
     * The value is the min field's text, and gradeIndex is always 0 to 4, so gradeIndex+1 in
     * applyMaxValue stays in range.
     */
    private fun onGradeInputChanged(value: String, gradeIndex: Int) {
        when {
            value.isEmpty() -> showMessage(getString(R.string.value_cant_be_empty))
            // A zero min makes this row the lowest one: every lower min and max is cleared and
            // disabled, and the next row's max is emptied.
            value.toInt() == 0 -> {
                clearMinRange(gradeIndex, 5)
                disableMaxRange(gradeIndex, 5)
                applyMaxValue("", gradeIndex)

            }
            // For row A this branch always applies to a non-empty min, because A's max is always
            // "100".
            textOf(maxValueFields?.get(gradeIndex)).isNotEmpty() && textOf(minValueFields?.get(gradeIndex
            )).isNotEmpty() -> {
                val minValue = textOf(minValueFields?.get(gradeIndex)).toInt()
                val maxValue = textOf(maxValueFields?.get(gradeIndex)).toInt()
                if( minValue < maxValue){
                    enableMinRange(gradeIndex, 5)
                    applyMaxValue(value, gradeIndex)
                }else{
                    minValueFields?.get(gradeIndex)?.apply {
                        // Clearing the text fires this row's watcher again with an empty value,
                        // which shows the empty-value message.
                        text.clear()

                        setError(
                            context.getString(R.string.value_cant_be_greater_than_max_value),
                            ErrorLogger.getDrawable(R.drawable.ic_error_red, this@CustomGradingActivity)
                        )
                    }

                }
            }
            else -> {
                enableMinRange(gradeIndex, 5)
                applyMaxValue(value, gradeIndex)
            }
        }
    }

    /**
     * Copies this grade's min into the next grade's max. For example, if A's min is 90, B's max
     * becomes 90. If the next grade's min then exceeds its new max once this field has lost
     * focus, both mins are cleared.
     */
    private fun applyMaxValue(value: String, gradeIndex: Int) {

        maxValueFields?.get(gradeIndex+1)?.setText(value)
        if(textOf(minValueFields?.get(gradeIndex+1)).isNotEmpty()){
            val minValue = textOf(minValueFields?.get(gradeIndex+1)).toInt()
            val maxValue = textOf(maxValueFields?.get(gradeIndex+1)).toInt()

            // The focus check allows values in progress while typing. If A's min is typed as "9"
            // on the way to "90" and B's min is 85, B's max briefly becomes 9, but nothing is
            // cleared while A still has focus.
            if(minValue>maxValue && minValueFields?.get(gradeIndex)?.hasFocus() != true){
                minValueFields?.get(gradeIndex)?.apply {
                    setError(
                        getString(R.string.value_cant_be_greater_than_max_value),
                        ErrorLogger.getDrawable(R.drawable.ic_error_red, this@CustomGradingActivity)
                    )
                }
                minValueFields?.get(gradeIndex)?.text?.clear()
                minValueFields?.get(gradeIndex+1)?.text?.clear()
                showMessage(R.string.value_cant_be_greater_than_max_value)
            }

        }


    }

    /**
     * A null field gives the string "null", not an empty string, because toString is called on a
     * nullable value.
     */
    private fun textOf(field: EditText?) = field?.text.toString()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is the up arrow enabled in setupToolbar, and it takes the same back path
        // as navigateBack.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
