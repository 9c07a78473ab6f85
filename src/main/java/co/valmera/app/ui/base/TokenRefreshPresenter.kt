/*
 * Adds token refresh to the base presenter: it requests a new token, stores it, then replays the
 * failed request. Any failure logs the user out.
 */
package co.valmera.app.ui.base

import android.os.Bundle
import co.valmera.app.data.model.base.AuthTokenModel
import scheduler.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import data.DataManager
import mvp.BaseView
import retrofit2.Call
import java.io.IOException

open class TokenRefreshPresenter<V : BaseView>(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * execute is synchronous and blocks the calling thread until the refresh response arrives.
     */
    override fun retryWithRefreshedToken(bundle: Bundle?, endPoint: String?) {
        val call: Call<AuthTokenModel> = getDataManager().refreshToken(buildRefreshTokenRequest())
        try {
            call.execute().run {
                // Only HTTP 200 counts as success; any other code logs out with the server logout
                // call.
                if (code() == 200) {
                    val authTokenModel = body()
                    getDataManager().setAccessToken(authTokenModel!!.authToken.token)
                    getDataManager().setTokenExpiryTime(authTokenModel.authToken.tokenExpiryTime)

                    // Runs only after the new token and expiry are stored, so the replayed request
                    // uses them.
                    handleApiResponse(bundle, endPoint)
                } else {
                    logout(true)
                }
            }
        } catch (e: IOException) {
            // Network or I/O failure during the refresh also logs out.
            logout(true)
        }
    }
}
