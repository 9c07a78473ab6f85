/*
 * Tests deleting a batch from its settings screen. Clicking delete opens an AlertDialog.
 * Confirming sends one DELETE for the batch code taken from the intent, and the screen then
 * finishes with result code 70. The main looper is idled by hand between steps so the dialog and
 * the reply get processed.
 */
package co.valmera.app.ui.common.videostore.batchdetail.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

/** A bought course's batch settings: deleting the batch after the confirm closes the screen with result 70. */
@RunWith(RobolectricTestRunner::class)
class OnlineBatchSettingsActivityTest {
    private lateinit var backend: Backend
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
    }

    @After
    fun stop() = backend.shutdown()

    @Test
    fun theBatchIsDeletedAfterTheConfirm() {
        backend.answer("DELETE", "/api/v1/batches/B7", 200, """{"message":"ok"}""")
        val intent = Intent(app, OnlineBatchSettingsActivity::class.java).putExtra("PARAM_BATCH_CODE", "B7")
        val activity = Robolectric.buildActivity(OnlineBatchSettingsActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.btn_delete_batch)!!.performClick()
        // Idles so the dialog is actually shown before getLatestDialog is called.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles and sleeps while the screen is not finishing, up to 400 rounds. This loop never
        // fails by itself; the assertions below do the checking.
        repeat(400) { if (!activity.isFinishing) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }

        // single() also fails if any other request was made.
        assertEquals("DELETE /api/v1/batches/B7", backend.requests().single().let { "${it.method()} ${it.path()}" })
        assertTrue(activity.isFinishing)
        assertEquals(70, shadowOf(activity).resultCode)
    }
}
