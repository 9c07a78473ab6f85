package fe

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.student.TestLinkModel
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * The peer challenge page's (PeerChallengeWebViewActivity) side in the app: the session and the
 * {hash} token, the link of the test a challenge starts (by its batch test id), and a fresh access
 * token when the page asks for one.
 */
class PeerChallengeViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val testLink = MutableLiveData<TestLinkModel>()
    private val backPressed = MutableLiveData<Boolean>()

    /** The test to open for the challenge the page started. */
    val testLinkData: LiveData<TestLinkModel> get() = testLink

    /** The test could not be had: the screen goes back. */
    val backPressedData: LiveData<Boolean> get() = backPressed

    /** The page whose token was refreshed last. */
    var refreshedPageId: Int? = null
        private set

    fun isUserLoggedIn(): Boolean = dataManager.isLoggedIn()

    /** The token that challenge links carry in place of {hash}. */
    fun getHashValue(): String? = dataManager.getAccessToken()

    /** The page started a challenge's test: fetch where that test is given. Called from the page's thread. */
    fun updateBatchTestId(batchTestId: Int) {
        disposables.add(dataManager.fetchTestLink(batchTestId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ testLink.value = it }, { backPressed.value = true }))
    }

    /** The page's token expired: a new access token is fetched with the refresh token and kept. */
    fun requestRefreshAccessToken(pageId: Int) {
        val body = JsonObject().apply {
            addProperty("refreshToken", dataManager.getRefreshToken())
            addProperty("orgId", dataManager.getOrgId())
        }
        disposables.add(dataManager.refreshAuthToken(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                dataManager.setAccessToken(it.authToken.token)
                dataManager.setTokenExpiryTime(it.authToken.tokenExpiryTime)
                refreshedPageId = pageId
            }, { backPressed.value = true }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
