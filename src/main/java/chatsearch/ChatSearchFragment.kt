package chatsearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.ui.base.BaseFragment
import databinding.FragmentTabPageBinding

/**
 * A store tab without store cards: the store searched by the tab's query (and store tab id). The
 * build has no store search call yet, so the page names the query it stands for.
 */
class ChatSearchFragment : BaseFragment() {

    private var binding: FragmentTabPageBinding? = null

    companion object {
        private const val PARAM_QUERY = "PARAM_QUERY"
        private const val PARAM_TAB_ID = "PARAM_TAB_ID"
        private const val PARAM_PERFORM_API_WORK = "PARAM_PERFORM_API_WORK"

        fun newInstance(query: String?, tabId: String?, performApiWork: Boolean): ChatSearchFragment {
            val fragment = ChatSearchFragment()
            fragment.arguments = Bundle().apply {
                putString(PARAM_QUERY, query)
                putString(PARAM_TAB_ID, tabId)
                putBoolean(PARAM_PERFORM_API_WORK, performApiWork)
            }
            return fragment
        }

        fun newInstance(query: String?, performApiWork: Boolean) = newInstance(query, "", performApiWork)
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
        binding?.tvMessage?.text = getString(R.string.tab_search_results, arguments?.getString(PARAM_QUERY).orEmpty())
        setDataLoaded(true)
    }
}
