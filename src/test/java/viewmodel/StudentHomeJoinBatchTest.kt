/*
 * Runs ParentHomeViewModel.joinBatchByCode against the local Backend, which answers the join route
 * for code zz999 with 404. The test checks that the LiveData from getTabIndexLiveData settles to
 * an ERROR that carries the code and the 404 status. start points AppConfig at the backend and
 * sets an access token before it builds the view model; stop shuts the backend down after each
 * test.
 */
package viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import common.ApiError
import common.Status
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scheduler.SchedulerProvider
import stubs.backend.Backend

/**
 * The student home's join-batch dialog (the join itself: StudentHomeJoinBatchDialogTest): a
 * code the server does not know (404) comes back with the code, so the dialog reopens with it.
 */
@RunWith(RobolectricTestRunner::class)
class StudentHomeJoinBatchTest {
    private lateinit var backend: Backend
    private lateinit var viewModel: ParentHomeViewModel
    private var orgId = 0

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
        val dataManager = app.preferenceStore
        dataManager.setAccessToken("student-token")
        orgId = dataManager.orgId
        viewModel = ParentHomeViewModel(dataManager, SchedulerProvider(), BaseViewModel(app, dataManager, SchedulerProvider()))
    }

    @After
    fun stop() = backend.shutdown()

    private fun <T> settled(live: LiveData<Resource<T>>): Resource<T> {
        // This polls up to 400 times with 25 ms sleeps, so it waits about 10 s in all. It idles
        // the main looper first, so work posted there runs before the value is read, and it
        // returns the first value that is not LOADING.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            live.value?.takeIf { it.status != Status.LOADING }?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no result")
    }

    @Test
    fun unknownCodeComesBackWithTheCode() {
        backend.answer("POST", "/api/v1/orgs/$orgId/batches/zz999/join", 404, """{"message":"No batch has this code"}""")

        viewModel.joinBatchByCode("zz999")
        val result = settled(viewModel.getTabIndexLiveData())

        assertEquals(Status.ERROR, result.status)
        assertEquals("zz999", result.data)
        assertEquals(404, (result.error as ApiError).retrofitException?.errorCode)
    }
}
