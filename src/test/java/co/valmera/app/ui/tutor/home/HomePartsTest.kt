/*
 * Checks two home helpers directly against the app's preference store, with no backend.
 * FullScreenDialog records each roadblock category it shows in the roadblock id map.
 * CoachMarkHelper's balloon closes when its button is pressed and stores the count it was given.
 * activity() builds a bare AppCompatActivity to host the dialog and the balloon.
 */
package co.valmera.app.ui.tutor.home

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.InAppRoadblockDataModel
import dialogs.FullScreenDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import utils.CoachMarkHelper

/** The rules the homes' coach marks and roadblocks keep between launches (the dialogs themselves are tested through the homes). */
@RunWith(RobolectricTestRunner::class)
class HomePartsTest {
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    private fun activity(): AppCompatActivity {
        return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @Test
    fun aRoadblockCategoryIsRecordedAsShownWhenItsDialogShows() {
        val activity = activity()
        val dataManager = app.preferenceStore
        // The map starts empty because the test runner gives each test a fresh application.
        assertTrue(dataManager.getRoadblockIdMap().isEmpty())
        val model = InAppRoadblockDataModel().apply { roadblockCategoryId = "7"; creative = "https://x/7.png" }
        // A 4x4 bitmap is enough as the dialog's image.
        val dialog = FullScreenDialog.newInstance(model, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), dataManager)
        dialog.show(activity.supportFragmentManager, "FullScreenDialog")
        shadowOf(Looper.getMainLooper()).idle()
        // The category is recorded once the dialog shows, before any close.
        assertEquals(setOf("7"), dataManager.getRoadblockIdMap().keys)

        dialog.requireView().findViewById<View>(R.id.iv_close)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The close button removes the dialog from the fragment manager.
        assertFalse(dialog.isAdded)
        // a second category is added to the first
        FullScreenDialog.newInstance(InAppRoadblockDataModel().apply { roadblockCategoryId = "9" }, null, dataManager)
            .show(activity.supportFragmentManager, "FullScreenDialog")
        // A dialog without a bitmap still records its category.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("7", "9"), dataManager.getRoadblockIdMap().keys)
    }

    @Test
    fun theCoachMarkButtonClosesItAndCountsItAsFullySeen() {
        val activity = activity()
        val anchor = View(activity)
        // The anchor needs a parent and size for the balloon to align below it.
        activity.setContentView(FrameLayout(activity).apply { addView(anchor, 100, 100) })
        shadowOf(Looper.getMainLooper()).idle()
        val dataManager = app.preferenceStore
        // Starts at 1, so a stored 3 afterwards can only come from the 3 passed to createBalloon.
        dataManager.setCoachMarkShownCount(1)

        val balloon = CoachMarkHelper.createBalloon(activity, "New: posters", "Got it", 3, dataManager)
        balloon.showAlignBottom(anchor)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(balloon.isShowing)
        balloon.getContentView().findViewById<View>(R.id.btn_coach_mark_cta)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(balloon.isShowing)
        assertEquals(3, dataManager.getCoachMarkShownCount())
    }
}
