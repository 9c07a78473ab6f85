/*
 * Drives NewFolderActivity against a local Backend after storing org 1 and the tutor user type
 * straight into the app's shared preferences. The save test scripts the tag list and the folder
 * POST, then picks a tag through the SelectTagsActivity result. It then names the folder, saves
 * from the menu and reads the POST body the backend recorded. The refusal test presses save with
 * an empty name and then with angle brackets, and checks the toasts and that no POST went out.
 */
package co.valmera.app.ui.common.freeresources.studymaterial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import utils.AppConstants

/**
 * A new study-material folder with a tag through the screen, its view model, DataManager,
 * Retrofit and the backend stand-in; the name rules it rests on.
 */
@RunWith(RobolectricTestRunner::class)
class NewFolderActivityTest {
    private lateinit var backend: Backend
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // Org id and user type are written under raw keys. The tag and folder paths scripted below
        // assume org 1.
        app.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit()
            .putInt("PREF_KEY_ORG_ID", 1).putInt("PREF_KEY_USER_TYPE", AppConstants.UserType.TUTOR.value).commit()
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Polls up to 400 rounds, 25 ms apart, each round draining the main looper. On timeout it
     * fails with the recorded requests.
     */
    private fun await(what: String, done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what; requests ${backend.requests()}")
    }

    private fun open() = Robolectric.buildActivity(NewFolderActivity::class.java,
        Intent(app, NewFolderActivity::class.java).putExtra("PARAM_TYPE", 1)).setup().get()

    @Test
    fun folderWithATagIsSaved() {
        backend.answer("GET", "/api/v1/orgs/1/free-resources/tags", 200, """{"data":{"list":[{"id":5,"name":"Physics"},{"id":7,"name":"Maths"}]}}""")
        backend.answer("POST", "/api/v1/orgs/1/free-resources/folders", 200, """{"message":"Folder created"}""")
        val activity = open()

        activity.findViewById<View>(R.id.btn_tags)!!.performClick()
        // The picker intent carries the fetched tags, so the test waits until the picker has been
        // started before reading it.
        await("the tag picker") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectTagsActivity::class.java.name, picker.intent.component!!.className)
        val tags = picker.intent.getParcelableArrayListExtra<NameId>("param_selectable_list")!!
        // Marks the first tag (id 5, Physics) as selected and returns the whole list under
        // PARAM_ITEMS. Only the selected tag ends up in tagIds, as the body check below shows.
        tags[0].setIsSelected(true)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Physics", activity.findViewById<TextView>(R.id.tv_tags)!!.text.toString())

        activity.findViewById<EditText>(R.id.et_folder_name)!!.setText("Optics notes")
        // option_1 is the save action. After the create POST succeeds, the activity finishes with
        // RESULT_OK.
        shadowOf(activity).clickMenuItem(R.id.option_1)
        await("the saved folder") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The last POST is the folder create. Its tagIds is [5] rather than [5, 7] because only
        // the ticked tag is sent.
        val body = JsonParser.parseString(backend.requests().last { it.method() == "POST" }.body()).asJsonObject
        assertEquals("Optics notes", body["name"].asString)
        assertEquals(listOf(5), body["tagIds"].asJsonArray.map { it.asInt })
    }

    @Test
    fun emptyOrOddNamesAreRefused() {
        val activity = open()
        // With an empty name, save is refused with the enter_folder_name toast.
        shadowOf(activity).clickMenuItem(R.id.option_1)
        assertEquals(app.getString(R.string.enter_folder_name), ShadowToast.getTextOfLatestToast())
        // Angle brackets trip the special-characters rule. The screen stays open and no POST is
        // recorded for either attempt.
        activity.findViewById<EditText>(R.id.et_folder_name)!!.setText("Notes<1>")
        shadowOf(activity).clickMenuItem(R.id.option_1)
        assertEquals(app.getString(R.string.folder_name_special_characters_warning), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertTrue(backend.requests().none { it.method() == "POST" })
    }
}
