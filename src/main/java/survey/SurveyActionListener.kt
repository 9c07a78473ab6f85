package survey

// What the survey's question list reports to its screen as the user answers.

interface SurveyActionListener {
    /** A question's answer: the options now selected, or the text typed. */
    fun onAnswerChanged(questionId: String, selectedOption: HashSet<String>?, text: String?)

    /** A question left the list (a follow-up of an option no longer selected). */
    fun onAnswerRemoved(questionId: String?)

    /** An option was picked; its follow-up questions may follow. */
    fun onOptionSelected(questionId: String?, optionId: String, position: Int)

    fun updateSubmitState()
}
