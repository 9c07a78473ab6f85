package storeold

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.ui.base.BaseFragment
import databinding.FragmentTabPageBinding

/**
 * The course store of the older store tab (SCREEN_STORE_OLD, or a store shown alone by
 * DynamicScreenActivity), opened on a store tab id. The build has no call that lists the store's
 * courses yet, so the page says the store is empty.
 */
class StoreOldFragment : BaseFragment() {

    private var binding: FragmentTabPageBinding? = null

    companion object {
        private const val PARAM_TAB_ID = "PARAM_TAB_ID"
        private const val PARAM_PERFORM_API_WORK = "PARAM_PERFORM_API_WORK"

        fun newInstance(tabId: String): StoreOldFragment {
            val fragment = StoreOldFragment()
            fragment.arguments = Bundle().apply { putString(PARAM_TAB_ID, tabId) }
            return fragment
        }

        fun newInstance(performApiWork: Boolean): StoreOldFragment {
            val fragment = StoreOldFragment()
            fragment.arguments = Bundle().apply { putBoolean(PARAM_PERFORM_API_WORK, performApiWork) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTabPageBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun setupViews(view: View) {
        loadData()
    }

    override fun loadData() {
        binding?.tvMessage?.setText(R.string.tab_store_empty)
        setDataLoaded(true)
    }
}
