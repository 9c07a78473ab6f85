package config

import utils.AppConstants
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import co.valmera.app.R
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.data.model.tabs.CallHelpModel
import co.valmera.app.ui.base.BaseFragment
import databinding.FragmentTabPageBinding
import utils.DeeplinkNavigator

/**
 * A server-described page of a home tab (home, grow and store-with-cards tabs): its query, the
 * user's subscription card, and for store pages the search flag and category. The build has no call
 * that gives the page's cards yet, so it says there is nothing to show; a tutor's call-help button opens the help options.
 */
class GrowFragment : BaseFragment() {

    private var binding: FragmentTabPageBinding? = null

    companion object {
        private const val PARAM_QUERY = "PARAM_QUERY"
        private const val PARAM_SUBSCRIPTION = "PARAM_SUBSCRIPTION"
        private const val PARAM_PERFORM_API_WORK = "PARAM_PERFORM_API_WORK"
        private const val PARAM_SCREEN = "PARAM_SCREEN"
        private const val PARAM_SHOW_SEARCH = "PARAM_SHOW_SEARCH"
        private const val PARAM_CATEGORY_ID = "PARAM_CATEGORY_ID"

        @JvmOverloads
        fun newInstance(query: String?, subscription: FixedModel?, performApiWork: Boolean, screen: String? = null): GrowFragment {
            val fragment = GrowFragment()
            fragment.arguments = Bundle().apply {
                putString(PARAM_QUERY, query)
                putParcelable(PARAM_SUBSCRIPTION, subscription)
                putBoolean(PARAM_PERFORM_API_WORK, performApiWork)
                putString(PARAM_SCREEN, screen)
            }
            return fragment
        }

        /** A store page: showSearch 1 shows its search bar; categoryId is the store category of the tab. */
        fun newStoreInstance(query: String?, subscription: FixedModel?, showSearch: Int, categoryId: String?,
                             performApiWork: Boolean, screen: String?): GrowFragment {
            val fragment = newInstance(query, subscription, performApiWork, screen)
            fragment.requireArguments().putInt(PARAM_SHOW_SEARCH, showSearch)
            fragment.requireArguments().putString(PARAM_CATEGORY_ID, categoryId)
            return fragment
        }

        fun newGrowInstance(query: String?, subscription: FixedModel?, performApiWork: Boolean, screen: String?) =
            newInstance(query, subscription, performApiWork, screen)
    }

    /** The same pages, as the student home makes them. */
    object StoreGrowFactory {
        /** Whether the category screen reports back when it closes; Remote Config is not among the app's libraries, so its default (off) holds. */
        fun getCallbackFlag(): Int = AppConstants.YesNo.NO.value

        fun newStoreInstance(query: String?, subscription: FixedModel?, showSearch: Int, categoryId: String?,
                             performApiWork: Boolean, screen: String?) =
            GrowFragment.newStoreInstance(query, subscription, showSearch, categoryId, performApiWork, screen)

        fun newHomeInstance(query: String?, subscription: FixedModel?, performApiWork: Boolean, screen: String?) =
            GrowFragment.newInstance(query, subscription, performApiWork, screen)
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
        binding?.tvMessage?.setText(R.string.tab_no_cards)
        setDataLoaded(true)
    }

    /** The help a tutor can ask for from a grow page: its title and text, each call to action opening its deeplink. */
    fun showCallHelp(callHelpModel: CallHelpModel) {
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(callHelpModel.title)
            .setMessage(callHelpModel.subtitle)
        callHelpModel.cta1?.let { cta ->
            builder.setPositiveButton(cta.text) { _, _ -> DeeplinkNavigator.navigate(requireContext(), cta.deeplink) }
        }
        callHelpModel.cta2?.let { cta ->
            builder.setNegativeButton(cta.text) { _, _ -> DeeplinkNavigator.navigate(requireContext(), cta.deeplink) }
        }
        builder.show()
    }
}
