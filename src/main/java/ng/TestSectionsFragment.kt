package ng

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.data.model.tests.TestSections
import co.valmera.app.ui.base.BaseFragment
import databinding.FragmentTestSectionsBinding

/**
 * A test's sections step; the edit screen takes its choice through [SectionsListener]. A new test
 * (the create screen) gives its max marks here and saves.
 */
class TestSectionsFragment : BaseFragment() {

    /** The chosen sections, the number of questions, and whether sections may carry bands. */
    interface SectionsListener {
        fun onSectionsSelected(sections: ArrayList<TestSections>, questionCount: String, isSectionBandingAllowed: Boolean) {}

        /** A new test's sections, its max marks (as typed) and whether parents get its SMS. */
        fun onSectionsSaved(sections: ArrayList<TestSections>?, maxMarks: String, smsToParent: Boolean) {}
    }

    private var listener: SectionsListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? SectionsListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentTestSectionsBinding.inflate(inflater, container, false)
        binding.btnSave.setOnClickListener {
            listener?.onSectionsSaved(null, binding.etMaxMarks.text.toString().trim(), binding.cbSmsToParent.isChecked)
        }
        return binding.root
    }

    companion object {
        const val tag = "TestSectionsFragment"

        @JvmStatic
        fun newInstance() = TestSectionsFragment()
    }
}
