/*
 * Drives FolderDetailActivity under Robolectric against a local Backend that answers scripted
 * requests by method and path. start() points AppConfig at that backend, signs in as a tutor of
 * org 1 and scripts the folder GET with one file, so open() always shows a one-row list first.
 * Each test then scripts further answers and acts on views, dialogs and started activities. await
 * pumps the main looper until the screen shows the backend's reply. Assertions read both the UI
 * and the requests the backend recorded.
 */
package co.valmera.app.ui.common.freeresources.studymaterial

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.common.freeresources.studymaterial.folderdetail.FolderDetailActivity
import com.google.gson.JsonParser
import config.AppConfig
import droidninja.filepicker.FilePickerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import utils.AppConstants
import java.io.File

/**
 * A study-material folder's files as the hub's folder list opens it: a tutor adds a
 * document (uploaded, then added to the folder) and sees it listed; deleting the folder closes the
 * screen with the change.
 */
@RunWith(RobolectricTestRunner::class)
class FolderDetailActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
    /**
     * Path of folder 4 in org 1. The GET, the attachments POST and the DELETE all build on it, so
     * it has to agree with PARAM_ID 4 in open() and with the org id stored in start().
     */
    private val folder = "/api/v1/orgs/1/free-resources/folders/4"

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("tok-1")
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
        // The org id is written straight into the shared-preferences file under its raw key. The
        // folder path above assumes org 1, so the two must change together.
        app.getSharedPreferences("valmera_pref", android.content.Context.MODE_PRIVATE).edit().putInt("PREF_KEY_ORG_ID", 1).commit()
        // This is scripted before any test opens the screen, so the first load lists exactly one
        // file. A test that needs a second file scripts this GET again later.
        backend.answer("GET", folder, 200, files("notes.pdf"))
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Builds the folder JSON with one pdf attachment per name. For ("notes.pdf", "lab.pdf") the
     * attachments array holds two objects joined by a comma; with no names it is an empty array.
     */
    private fun files(vararg names: String) = """{"data":{"id":4,"name":"Optics","attachments":[""" +
        names.joinToString(",") { """{"url":"https://files.example/$it","fileName":"$it","format":"pdf"}""" } + "]}}"

    /**
     * Polls up to 400 rounds, 25 ms apart, which is about 10 s. Each round drains the main looper
     * so posted callbacks run, then checks the condition. On timeout the error lists the recorded
     * requests, showing how far the flow got.
     */
    private fun await(what: String, done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what; requests ${backend.requests()}")
    }

    private fun open(): FolderDetailActivity {
        // The id 4 matches the folder path. The single tag passed here is what tv_tags is later
        // expected to show as "Physics".
        val intent = Intent(app, FolderDetailActivity::class.java).putExtra("PARAM_ID", 4).putExtra("PARAM_FOLDER_NAME", "Optics")
            .putParcelableArrayListExtra("PARAM_FOLDER_TAGS", arrayListOf(NameId().apply { id = 5; name = "Physics" }))
        return Robolectric.buildActivity(FolderDetailActivity::class.java, intent).setup().get()
    }

    /**
     * The !! makes a missing list or adapter fail at once instead of reading as zero rows.
     */
    private fun documents(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rv_documents)!!.adapter!!.itemCount

    @Test
    fun anAddedDocumentIsUploadedAndListed() {
        // The permission is granted up front; the test expects the picker to start right after the
        // attach option is clicked.
        shadowOf(app as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Scripts three calls. The signed-URL POST returns an upload URL that points back at this
        // backend, the PUT to /storage/f1 takes the bytes, and the attachments POST follows. The
        // publicUrl f1 is what the attachments body must carry.
        backend.answer("POST", "/api/v1/uploads/signed-url", 200,
            """{"data":[{"uploadSignedUrl":"${backend.url()}storage/f1","publicUrl":"https://files.example/f1","id":1}]}""")
        backend.answer("PUT", "/storage/f1", 200, "{}")
        backend.answer("POST", "$folder/attachments", 200, """{"message":"added"}""")
        val activity = open()
        await("the folder's files") { documents(activity) == 1 }
        assertEquals("Physics", activity.findViewById<android.widget.TextView>(R.id.tv_tags)!!.text.toString())
        // Scripted again before attaching, so the reload after the add returns two files. The
        // count moving from 1 to 2 is what the later await detects.
        backend.answer("GET", folder, 200, files("notes.pdf", "lab.pdf"))

        activity.findViewById<View>(R.id.btn_add_attachment)!!.performClick()
        // The attach button opens a dialog, and its document option starts the file picker for a
        // result.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_attach_doc)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FilePickerActivity::class.java.name, picker.intent.component!!.className)
        // A real 3000-byte file in the cache dir. Its size is checked against the PUT body below
        // to show the whole file was sent.
        val doc = File(app.cacheDir, "lab.pdf").apply { writeBytes(ByteArray(3000) { 2 }) }
        // Returns the file's Uri under SELECTED_DOCS with RESULT_OK, which starts the upload chain
        // scripted above.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("SELECTED_DOCS", arrayListOf(Uri.fromFile(doc))))

        await("the added file") { documents(activity) == 2 }
        // single() fails if the attachments POST was sent zero times or several times, so this
        // also checks that the add happened exactly once.
        val added = JsonParser.parseString(backend.requests().single { it.path() == "$folder/attachments" }.body()).asJsonObject
        assertEquals("https://files.example/f1", added["url"].asString)
        // Exactly one PUT is expected, and its body length equals the file's 3000 bytes.
        assertEquals(3000, backend.requests().single { it.method() == "PUT" }.body().length)
    }

    @Test
    fun aDeletedFolderClosesTheScreen() {
        backend.answer("DELETE", folder, 200, """{"message":"deleted"}""")
        val activity = open()
        await("the folder's files") { documents(activity) == 1 }
        shadowOf(activity).clickMenuItem(R.id.option_delete)
        // Idling after the menu click lets the confirm dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling again after the positive button lets the delete request go out.
        shadowOf(Looper.getMainLooper()).idle()
        await("the deleted folder") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The Authorization header carries the stored token as it is, with no scheme prefix.
        assertEquals("tok-1", backend.requests().single { it.method() == "DELETE" }.header("Authorization"))
    }
}
