/*
 * Collects a practice test's question paper: its files, question count, marks per right and wrong
 * answer and, for a new test, the unanswered marks and time limit. newInstance fills the arguments
 * that onCreateView reads back into the fields. Picked files are added in onActivityResult, and
 * the host swaps in upload results through updateAttachment. submit checks the fields and the
 * files, then reports each value to the QuestionPaperListener and asks for the upload last, so the
 * host holds every value before it starts.
 */
package mg

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseFragment
import databinding.FragmentQuestionPaperBinding
import utils.AppConstants
import utils.FileUtils

/**
 * A practice test's question paper step: the paper's files (picked from the system's document
 * picker), how many questions and the marks of a right and a wrong answer. Submit hands them to the
 * host, which uploads the new files first. A paper that already has attempts is not editable.
 */
class PracticeTestQuestionPaperFragment : BaseFragment() {

    /** What the test screens hear from the question paper step. */
    interface QuestionPaperListener {
        /**
         * Every listener method has a body, so a host overrides only what it needs; the set...
         * names forward to the on... names where one exists.
         */
        fun setTotalQuestions(totalQuestions: Int) {}

        fun setCorrectMarks(correctMarks: Double) = onPositiveMarksChanged(correctMarks)

        fun setIncorrectMarks(incorrectMarks: Double) = onNegativeMarksChanged(incorrectMarks)

        fun setTotalMarks(totalMarks: Double) {}

        fun setAttachments(attachments: ArrayList<Attachment>) = onAttachmentsSelected(attachments)

        fun submitWithAttachments() = onUploadRequested()

        // The same answers under the names the create screen takes them by.
        fun onPositiveMarksChanged(positiveMarks: Double) {}

        fun onNegativeMarksChanged(negativeMarks: Double) {}

        fun onUnattemptedMarksChanged(unattemptedMarks: Double) {}

        fun onTimeLimitSelected(timeLimit: Int) {}

        fun onAttachmentsSelected(attachments: ArrayList<Attachment>) {}

        fun onUploadRequested() {}
    }

    private var listener: QuestionPaperListener? = null
    private lateinit var binding: FragmentQuestionPaperBinding
    private val attachments = ArrayList<Attachment>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host doesn't implement the listener; submit then reports nothing.
        listener = context as? QuestionPaperListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentQuestionPaperBinding.inflate(inflater, container, false)
        val args = requireArguments()
        attachments.clear()
        // Files already on the test come in first, and any picked later are appended.
        args.getParcelableArrayList<Attachment>(PARAM_ATTACHMENTS)?.let { attachments.addAll(it) }
        // 0 or less leaves the field empty, as with the 0 the new-test newInstance passes.
        args.getInt(PARAM_TOTAL_QUESTIONS).takeIf { it > 0 }?.let { binding.etTotalQuestions.setText(it.toString()) }
        // A negative mark, such as the -1.0 of the new-test newInstance, leaves the field empty; a
        // missing key reads as 0.0 and is shown.
        args.getDouble(PARAM_CORRECT).takeIf { it >= 0 }?.let { binding.etCorrect.setText(it.toString()) }
        args.getDouble(PARAM_INCORRECT).takeIf { it >= 0 }?.let { binding.etIncorrect.setText(it.toString()) }
        // With no stored flag the paper counts as editable; when it isn't, only the add-file
        // button is hidden.
        val editable = args.getInt(PARAM_EDITABLE, AppConstants.YesNo.YES.value) == AppConstants.YesNo.YES.value
        binding.btnAddFile.visibility = if (editable) View.VISIBLE else View.GONE
        // A new paper (the create screen) also takes its unanswered marks and time limit.
        val isNew = !args.getBoolean(PARAM_IS_EDIT)
        binding.etUnattempted.visibility = if (isNew) View.VISIBLE else View.GONE
        binding.etTimeLimit.visibility = if (isNew) View.VISIBLE else View.GONE
        binding.btnAddFile.setOnClickListener {
            // Started on the activity, so the picked file reaches this fragment's onActivityResult
            // only if the host passes the result on.
            @Suppress("DEPRECATION")
            requireActivity().startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*"), REQUEST_PICK_FILE)
        }
        binding.btnSubmit.setOnClickListener { submit() }
        showFiles()
        return binding.root
    }

    private fun submit() {
        val questions = binding.etTotalQuestions.text.toString().trim().toIntOrNull()
        val correct = binding.etCorrect.text.toString().trim().toDoubleOrNull()
        // A blank wrong-answer mark counts as 0.0.
        val incorrect = binding.etIncorrect.text.toString().trim().toDoubleOrNull() ?: 0.0
        // The question count must be at least 1 and the right-answer mark above 0; the
        // wrong-answer mark may be any number.
        if (questions == null || questions < 1 || correct == null || correct <= 0) {
            Toast.makeText(requireContext(), R.string.missing_info, Toast.LENGTH_SHORT).show()
            return
        }
        if (attachments.isEmpty()) {
            Toast.makeText(requireContext(), R.string.add_question_paper, Toast.LENGTH_SHORT).show()
            return
        }
        // Only a new paper checks and reports the time limit (at least 1) and the unanswered
        // marks, with a blank unanswered mark counting as 0.0; these go out before the other
        // values.
        if (!requireArguments().getBoolean(PARAM_IS_EDIT)) {
            val timeLimit = binding.etTimeLimit.text.toString().trim().toIntOrNull()
            if (timeLimit == null || timeLimit < 1) {
                Toast.makeText(requireContext(), R.string.missing_info, Toast.LENGTH_SHORT).show()
                return
            }
            listener?.onUnattemptedMarksChanged(binding.etUnattempted.text.toString().trim().toDoubleOrNull() ?: 0.0)
            listener?.onTimeLimitSelected(timeLimit)
        }
        listener?.setTotalQuestions(questions)
        listener?.setCorrectMarks(correct)
        listener?.setIncorrectMarks(incorrect)
        // The total is the count times the right-answer mark, e.g. 25 questions at 4.0 give 100.0.
        listener?.setTotalMarks(questions * correct)
        listener?.setAttachments(attachments)
        // Called last, so the host has every value before it uploads.
        listener?.submitWithAttachments()
    }

    /** An uploaded (or failed) file: its row takes the result, matched by its local path. */
    fun updateAttachment(result: Attachment) {
        // Only the first file with the same local path is replaced; without a match the list is
        // only redrawn.
        val at = attachments.indexOfFirst { it.localPath == result.localPath }
        if (at >= 0) attachments[at] = result
        showFiles()
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // isAdded guards requireContext, which throws once the fragment is detached; a cancelled
        // pick, or one without a Uri, is ignored.
        if (requestCode == REQUEST_PICK_FILE && resultCode == Activity.RESULT_OK && uri != null && isAdded) {
            attachments.add(FileUtils.createAttachment(uri.toString(), requireContext()))
            showFiles()
        }
    }

    private fun showFiles() {
        // One file name per line; a file without a name shows as an empty line.
        binding.tvFiles.text = attachments.joinToString("\n") { it.fileName ?: "" }
    }

    companion object {
        /**
         * The request code the picker is started with and that onActivityResult matches.
         */
        private const val REQUEST_PICK_FILE = 4101
        private const val PARAM_BATCH = "PARAM_BATCH"
        private const val PARAM_TEST = "PARAM_TEST"
        private const val PARAM_IS_EDIT = "PARAM_IS_EDIT"
        private const val PARAM_EDITABLE = "PARAM_EDITABLE"
        private const val PARAM_ATTACHMENTS = "PARAM_ATTACHMENTS"
        private const val PARAM_CORRECT = "PARAM_CORRECT"
        private const val PARAM_INCORRECT = "PARAM_INCORRECT"
        private const val PARAM_TOTAL_QUESTIONS = "PARAM_TOTAL_QUESTIONS"

        /** A new practice test's paper (the create screen). */
        @JvmStatic
        fun newInstance(batch: BatchBaseModel?) =
            newInstance(batch, null, false, AppConstants.YesNo.YES.value, null, -1.0, -1.0, 0)

        /**
         * isEdit decides whether the new-paper fields show; practiceTestEditable is a YesNo value.
         */
        @JvmStatic
        fun newInstance(batch: BatchBaseModel?, test: TestBaseModel?, isEdit: Boolean, practiceTestEditable: Int,
                        attachments: ArrayList<Attachment>?, correctMarks: Double, incorrectMarks: Double, totalQuestions: Int) =
            PracticeTestQuestionPaperFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PARAM_BATCH, batch)
                    putParcelable(PARAM_TEST, test)
                    putBoolean(PARAM_IS_EDIT, isEdit)
                    putInt(PARAM_EDITABLE, practiceTestEditable)
                    putParcelableArrayList(PARAM_ATTACHMENTS, attachments)
                    putDouble(PARAM_CORRECT, correctMarks)
                    putDouble(PARAM_INCORRECT, incorrectMarks)
                    putInt(PARAM_TOTAL_QUESTIONS, totalQuestions)
                }
            }
    }
}
