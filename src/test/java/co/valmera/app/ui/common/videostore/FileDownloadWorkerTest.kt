/*
 * Runs FileDownloadWorker through a real WorkManager that each test initialises. The worker
 * fetches files from the stub Backend, whose URL is passed directly rather than through AppConfig.
 * setUp also makes the active network report internet and validated capabilities. download
 * enqueues a request and polls its state until it finishes. The tests check the saved file and its
 * notification, a FAILED state for a path the backend does not answer, and the installer intent
 * started for an .apk.
 */
package co.valmera.app.ui.common.videostore

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.videostore.batchdetail.FileDownloadWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.Backend
import utils.AudioFileHelper

/** Background downloads: the file lands in the download folder with a result notification; an .apk goes to the installer. */
@RunWith(RobolectricTestRunner::class)
class FileDownloadWorkerTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        // androidx.startup initialises WorkManager in the app (manifest); Robolectric runs no startup
        // provider, and each test has a new application: a fresh WorkManager for it, in this (default) process
        // (Robolectric leaves applicationInfo.processName unset once the manifest's application holds meta-data)
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(app.packageName).build())
        // Marks the active network as internet-capable and validated, so the device appears online
        // to WorkManager and the worker.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Polls up to 600 times, 25 ms apart (about 15 s), idling the main looper each time; it
     * returns the first finished state or throws with the requests the backend saw.
     */
    private fun download(name: String): WorkInfo.State {
        // The download URL is the backend root plus "files/" and the name, which the answers below
        // match as /files/<name>.
        val (workManager, request) = FileDownloadWorker.enqueue(app, backend.url() + "files/" + name, name)
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            // get() blocks on the future for the current WorkInfo.
            val state = workManager.getWorkInfoById(request.id).get().state
            if (state.isFinished) return state
            Thread.sleep(25)
        }
        throw AssertionError("download did not finish; sent ${backend.requests()}")
    }

    @Test
    fun downloadsAFileAndNotifies() {
        backend.answer("GET", "/files/notes.pdf", 200, "%PDF-1.4 class notes")
        assertEquals(WorkInfo.State.SUCCEEDED, download("notes.pdf"))
        // The file's contents match the answered body byte for byte.
        assertEquals("%PDF-1.4 class notes", AudioFileHelper.getDownloadedFile(app, "notes.pdf").readText())
        // The last notification posted carries the result title.
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals("Downloaded successfully", shadowOf(notifications.last()).contentTitle.toString())
    }

    @Test
    fun aMissingFileFails() {
        // No answer is registered for gone.zip, and the work ends FAILED.
        assertEquals(WorkInfo.State.FAILED, download("gone.zip"))
    }

    @Test
    fun anApkIsHandedToTheInstaller() {
        backend.answer("GET", "/files/update.apk", 200, "PK-apk-bytes")
        assertEquals(WorkInfo.State.SUCCEEDED, download("update.apk"))
        // The install request is started from the application context, so it is read from the
        // app's shadow.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.data.toString().endsWith("update.apk"))
    }
}
