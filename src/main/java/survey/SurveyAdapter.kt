/*
 * Each holder is rebuilt on every bind: option buttons are recreated into llOptions, and a text
 * question gets a fresh TextWatcher. Selections live in the constructor's selectedOptionIds and
 * selectedIndexes maps, which the adapter changes in place, so whoever holds them sees each click.
 * Text answers are kept on the question model itself. updateQuestions rewrites the questions list
 * object it was given, so that list changes for its owner too.
 */
package survey

// The onboarding survey's questions: each with its options (one to pick, or several) or a text
// answer. Answers go to the listener and into the screen's shared answer maps; picking an option of
// a single-select question may bring its follow-up questions in right after it.

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.kycSurvey.SurveyQuestionModel
import databinding.ItemSurveyQuestionBinding
import utils.AppConstants

class SurveyAdapter(
    private val context: Context,
    private val questions: ArrayList<SurveyQuestionModel>,
    private val listener: SurveyActionListener,
    private val selectedOptionIds: HashMap<String, HashSet<String>>,
    private val selectedIndexes: HashMap<String, Int>
) : RecyclerView.Adapter<SurveyAdapter.QuestionHolder>() {

    class QuestionHolder(val binding: ItemSurveyQuestionBinding) : RecyclerView.ViewHolder(binding.root) {
        var watcher: TextWatcher? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        QuestionHolder(ItemSurveyQuestionBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount(): Int = questions.size

    override fun onBindViewHolder(holder: QuestionHolder, position: Int) {
        val question = questions[position]
        val questionId = question.id ?: ""
        val binding = holder.binding
        binding.tvQuestion.text = if (question.isRequired) "${question.name} *" else question.name
        binding.tvDescription.text = question.desc
        binding.tvDescription.visibility = if (question.desc.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The holder may be recycled from another question, so old buttons are removed before this
        // question is drawn.
        binding.llOptions.removeAllViews()
        // Removing the previous watcher before setText below keeps this question's text from being
        // written into the question the holder showed before.
        holder.watcher?.let { binding.etAnswer.removeTextChangedListener(it) }

        if (question.options.isEmpty()) {
            binding.etAnswer.visibility = View.VISIBLE
            binding.etAnswer.hint = question.placeholder
            binding.etAnswer.setText(question.answerText)
            // Each edit stores the text on the question, so a rebind restores it. It also reports
            // the text to the listener with no options.
            holder.watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    question.answerText = s?.toString()
                    listener.onAnswerChanged(questionId, null, s?.toString())
                }
            }.also { binding.etAnswer.addTextChangedListener(it) }
            return
        }

        binding.etAnswer.visibility = View.GONE
        val single = question.type == AppConstants.QuestionKind.SINGLE_SELECT.value
        // getOrPut returns the set held in the shared map, so adding and removing below changes
        // the caller's selections directly.
        val selected = selectedOptionIds.getOrPut(questionId) { HashSet() }
        val buttons = ArrayList<CompoundButton>()
        question.options.forEachIndexed { index, option ->
            val optionId = option.id?.toString() ?: return@forEachIndexed
            val button: CompoundButton = if (single) RadioButton(context) else CheckBox(context)
            button.text = option.text
            button.isChecked = optionId in selected
            button.setOnClickListener {
                if (single) {
                    // The buttons sit in a plain layout rather than a radio group, so only one
                    // stays checked because of this loop over buttons.
                    buttons.forEach { other -> other.isChecked = other === button }
                    selected.clear()
                    selected.add(optionId)
                    selectedIndexes[questionId] = index
                    // The listener gets a copy, so later clicks that clear the shared set do not
                    // change what it was handed.
                    listener.onAnswerChanged(questionId, HashSet(selected), null)
                    // bindingAdapterPosition is read at click time, so it is the holder's current
                    // position after any earlier inserts.
                    listener.onOptionSelected(questionId, optionId, holder.bindingAdapterPosition)
                } else {
                    // A checkbox has already toggled when its click arrives, so isChecked holds
                    // the new state.
                    if (button.isChecked) selected.add(optionId) else selected.remove(optionId)
                    listener.onAnswerChanged(questionId, HashSet(selected), null)
                }
            }
            buttons.add(button)
            binding.llOptions.addView(button)
        }
    }

    /** Puts the follow-up questions of the question at [position] right after it, in place of earlier ones. */
    fun updateQuestions(position: Int, followUps: ArrayList<SurveyQuestionModel>) {
        // Nothing happens when position is outside the list or the question there has no id.
        val parentId = questions.getOrNull(position)?.id ?: return
        val stale = ArrayList<SurveyQuestionModel>()
        // Walks the tree level by level. If P has follow-ups A and B, and A has follow-up A1,
        // stale becomes [A, B, A1]. The !in stale check keeps any question from being gathered
        // twice.
        var level = questions.filter { it.parentId == parentId }
        while (level.isNotEmpty()) {
            stale.addAll(level)
            val levelIds = level.mapNotNull { it.id }.toSet()
            level = questions.filter { it.parentId in levelIds && it !in stale }
        }
        // Each removed question is reported before it leaves, so the listener can drop its answer.
        stale.forEach { listener.onAnswerRemoved(it.id) }
        questions.removeAll(stale.toSet())
        // Tagging the new questions with the parent's id lets the next call for this parent find
        // and replace them. An empty followUps just clears the old ones.
        followUps.forEach { it.parentId = parentId }
        // Inserting at position + 1 relies on the parent still being at position, which holds when
        // every removed question came after it.
        questions.addAll(position + 1, followUps)
        notifyDataSetChanged()
        // Submit state is recomputed because required questions may have come or gone.
        listener.updateSubmitState()
    }
}
