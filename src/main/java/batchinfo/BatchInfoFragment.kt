/*
 * Shows the batch form, pre-filled from the batch passed in the arguments, and builds a new
 * BatchBaseModel when Save is pressed. The edited batch's ids and created date are carried over,
 * the typed texts are trimmed, and empty optional fields become null. The result goes to the host
 * activity through BatchInfoListener; the fragment itself calls no server.
 */
package batchinfo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.ui.base.BaseFragment
import databinding.FragmentBatchInfoBinding

/**
 * The batch form (name, code, course, subject) of the create and edit batch screens: filled from
 * the batch being edited, it hands the host a batch with the typed values (a name is required).
 */
class BatchInfoFragment : BaseFragment() {

    /** The screen hosting the form. */
    interface BatchInfoListener {
        fun onSaveBatch(batch: BatchBaseModel)
    }

    private var binding: FragmentBatchInfoBinding? = null
    private var listener: BatchInfoListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement BatchInfoListener leaves this null, and Save then
        // validates the form but hands the batch to nobody.
        listener = context as? BatchInfoListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentBatchInfoBinding.inflate(inflater, container, false)
        binding = b
        val batch: BatchBaseModel? = arguments?.getParcelable(PARAM_BATCH)
        batch?.let {
            b.etBatchName.setText(it.name)
            b.etBatchCode.setText(it.batchCode)
            b.etCourseName.setText(it.courseName)
            b.etSubjectName.setText(it.subjectName)
        }
        // A new batch's code is the server's to give.
        b.etBatchCode.visibility = if (arguments?.getBoolean(PARAM_IS_EDIT) == true) View.VISIBLE else View.GONE
        // The edit flag that shows the code field also picks the button label: "save" for an edit,
        // "create batch" otherwise.
        b.btnSave.setText(if (arguments?.getBoolean(PARAM_IS_EDIT) == true) R.string.save else R.string.create_batch)
        b.btnSave.setOnClickListener { save() }
        return b.root
    }

    private fun save() {
        val b = binding ?: return
        val name = b.etBatchName.text.toString().trim()
        if (name.isEmpty()) {
            b.etBatchName.error = getString(R.string.enter_batch_name)
            return
        }
        val batch = BatchBaseModel()
        // Copying the ids and created date keeps the new object tied to the batch being edited;
        // for a new batch they stay unset.
        arguments?.getParcelable<BatchBaseModel>(PARAM_BATCH)?.let {
            batch.batchId = it.batchId
            batch.courseId = it.courseId
            batch.subjectId = it.subjectId
            batch.createdDate = it.createdDate
        }
        batch.name = name
        // Blank fields become null; for example, "  " trims to "" and is stored as null. When
        // creating, the code field is hidden and empty, so batchCode is null.
        batch.batchCode = b.etBatchCode.text.toString().trim().ifEmpty { null }
        batch.courseName = b.etCourseName.text.toString().trim().ifEmpty { null }
        batch.subjectName = b.etSubjectName.text.toString().trim().ifEmpty { null }
        // The keyboard is hidden before the host is told, since the host may change the screen in
        // response.
        hideKeyboard()
        listener?.onSaveBatch(batch)
    }

    override fun onDestroyView() {
        // Clearing the binding makes a late save call return early instead of reading views that
        // are gone.
        binding = null
        super.onDestroyView()
    }

    companion object {
        const val TAG = "BatchInfoFragment"
        private const val PARAM_BATCH = "param_batch_details"
        private const val PARAM_IS_EDIT = "PARAM_IS_EDIT"
        private const val PARAM_IS_ONLINE_BATCH = "PARAM_IS_ONLINE_BATCH"

        /**
         * A null batch is allowed and gives an empty form; isEdit controls both the code field and
         * the button text.
         */
        @JvmStatic
        fun newInstance(batch: BatchBaseModel?, isEdit: Boolean, isOnlineBatch: Boolean) = BatchInfoFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PARAM_BATCH, batch)
                putBoolean(PARAM_IS_EDIT, isEdit)
                putBoolean(PARAM_IS_ONLINE_BATCH, isOnlineBatch)
            }
        }
    }
}
