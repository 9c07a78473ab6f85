package profile

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.userprofile.UserProfileActivity
import data.DataManager
import databinding.FragmentProfileTabBinding
import utils.toVisibility
import javax.inject.Inject

/**
 * A home's profile tab: the signed-in user's name (which the home updates when it changes), their
 * full profile (UserProfileActivity), the calendar setting and, for parents, a WhatsApp button.
 */
class ProfileFragment : BaseFragment() {

    /** The home that shows this tab. */
    interface Callback {
        /** The user's name has changed; the home passes it back to the tab shown (updateName). */
        fun onNameUpdated(name: String)

        /** The calendar sync switch was turned (tutor home). */
        fun onCalendarSettingChanged(isCalenderEnable: Boolean) {}

        /** Whether the tab shows its open-WhatsApp button (parent home). */
        fun onWhatsappButtonVisibilityChanged(showOpenWhatsappButton: Boolean) {}
    }

    @Inject
    lateinit var dataManager: DataManager

    private var binding: FragmentProfileTabBinding? = null
    private var callback: Callback? = null

    companion object {
        private const val PARAM_USER_ID = "PARAM_USER_ID"
        private const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"

        fun newInstance(userId: Int, batchCode: String?): ProfileFragment {
            val fragment = ProfileFragment()
            fragment.arguments = Bundle().apply {
                putInt(PARAM_USER_ID, userId)
                putString(PARAM_BATCH_CODE, batchCode)
            }
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
        getFragmentComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentProfileTabBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun setupViews(view: View) {
        val binding = binding ?: return
        binding.tvName.text = dataManager.getUserName()
        binding.tvViewProfile.setOnClickListener {
            val userId = arguments?.getInt(PARAM_USER_ID) ?: return@setOnClickListener
            startActivity(UserProfileActivity.createIntent(requireContext(), userId.toString())
                .putExtra(UserProfileActivity.EXTRA_OPENED_BATCH_CODE, arguments?.getString(PARAM_BATCH_CODE)))
        }
        binding.switchCalendar.setOnCheckedChangeListener { _, isChecked -> callback?.onCalendarSettingChanged(isChecked) }
        binding.tvOpenWhatsapp.setOnClickListener {
            requireContext().packageManager.getLaunchIntentForPackage("com.whatsapp")?.let { startActivity(it) }
        }
        // Pulling down reads the name again from the signed-in user's details.
        binding.swipeRefresh.setOnRefreshListener {
            loadData()
            binding.swipeRefresh.isRefreshing = false
        }
        setDataLoaded(true)
    }

    override fun loadData() {
        binding?.tvName?.text = dataManager.getUserName()
        setDataLoaded(true)
    }

    fun updateName(name: String) {
        binding?.tvName?.text = name
    }

    fun updateCalendarSetting(isCalenderEnable: Boolean) {
        binding?.switchCalendar?.isChecked = isCalenderEnable
    }

    fun setRefreshEnabled(enabled: Boolean) {
        binding?.swipeRefresh?.isEnabled = enabled
    }

    fun setOpenWhatsappButtonVisibility(visible: Boolean) {
        binding?.tvOpenWhatsapp?.visibility = visible.toVisibility()
    }
}
