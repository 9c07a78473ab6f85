/*
 * Tests the pre-join check. It covers the audio meter parts fed by Robolectric's fake microphone,
 * the camera and microphone request with the screen closing on denial, and a deeplink that takes a
 * batch's live session through the preview into the room. Setup starts a local Backend server,
 * stores a user, user type and access token, grants RECORD_AUDIO, and installs a microphone
 * source, so every test begins with the same audio. The local waitFor passes the server to the
 * shared helper, so requests seen can be reported on failure.
 */
package co.valmera.app.ui.antmedia

import android.Manifest
import android.media.AudioRecord
import android.view.View
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.antmedia.ui.session.activities.LiveSessionActivity
import co.valmera.app.ui.antmedia.ui.session.activities.SessionPreviewActivity
import co.valmera.app.ui.antmedia.ui.session.audio.AudioAnalyzer
import co.valmera.app.ui.antmedia.ui.session.audio.AudioListener
import co.valmera.app.ui.antmedia.ui.session.audio.SessionManager
import co.valmera.app.waitFor
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import stubs.backend.Backend
import utils.AppConstants
import utils.DeeplinkNavigator

/** The pre-join check: its camera and microphone request, the microphone level it shows, the session a link joins. */
@RunWith(RobolectricTestRunner::class)
class SessionPreviewActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
        app.preferenceStore.setAccessToken("token-42")
        // Granting RECORD_AUDIO lets SessionManager open a recorder in the meter test; the screen
        // tests deny both permissions themselves.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // the microphone hears a steady tone of amplitude 2500
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                /**
                 * Writes 16-bit little-endian samples. The low byte is 2500 and 0xFF = 196 and the
                 * high byte is 2500 shr 8 = 9, so each sample reads 9 × 256 + 196 = 2500.
                 */
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                    for (i in 0 until size / 2) {
                        data[offset + 2 * i] = (2500 and 0xFF).toByte()
                        data[offset + 2 * i + 1] = (2500 shr 8).toByte()
                    }
                    // Reports only whole samples: a request of 7 bytes writes 3 samples and
                    // returns 6.
                    return size - size % 2
                }
            }
        }
    }

    @After
    fun stop() = backend.shutdown()

    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    // CameraX finds no camera under Robolectric (and camera-testing is not served), so the screen is
    // driven up to its permission request; the meter's capture and level are checked on their own.
    @Test
    fun theMicLevelIsTheLoudnessOfWhatTheMicHears() {
        val analyzer = AudioAnalyzer()
        // The latch opens on the first chunk the analyzer is fed. If nothing arrives, await gives
        // up after 5 s and the level assertion decides the test.
        val heard = java.util.concurrent.CountDownLatch(1)
        val mic = SessionManager(object : AudioListener {
            override fun onAudioData(bytes: ByteArray) {
                analyzer.feed(bytes)
                heard.countDown()
            }
        })
        mic.resume()
        heard.await(5, java.util.concurrent.TimeUnit.SECONDS)
        // Capture stops before the level is read, so no further chunks arrive during the
        // assertions.
        mic.pause()
        // Every sample is 2500, so the level of this steady signal equals that amplitude.
        assertEquals(2500, analyzer.level())
        // the screen lights sqrt(level) / 10 dots: the fifth for this tone
        assertEquals(5, kotlin.math.sqrt(analyzer.level().toDouble()).toInt() / 10)
    }

    @Test
    fun withoutCameraAndMicTheCheckAsksThenCloses() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val intent = SessionPreviewActivity.createIntent(app, true, "77", false, "0", "course", null, 1, "Physics live", 4, false)
        // Only create() runs; the permission request is already made during creation.
        val activity = Robolectric.buildActivity(SessionPreviewActivity::class.java, intent).create().get()
        val asked = shadowOf(activity).lastRequestedPermission
        // The same request code is handed back below so the activity treats the answer as the
        // reply to its own request.
        assertEquals(1026, asked.requestCode)
        assertEquals(setOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toSet())
        // Answering with every requested permission denied makes the check finish instead of
        // continuing.
        activity.onRequestPermissionsResult(1026, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_DENIED })
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun aBatchsClassOpenedByItsLinkJoinsTheListsSession() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // The preview calls join for session 311 on its own; this reply marks the session as not
        // hybrid.
        backend.answer("POST", "/api/v1/orgs/1/live-sessions/311/hms/join", 200, """{"data":{"hybridSession":false}}""")
        // The paramList names a batch entity, session 311 and batch code "BIO64".
        val link = DeeplinkModel(screen = "LIVE_SESSION", paramList =
            """{"entityType":"batch","entityIds":["64"],"sessionId":311,"batchCode":"BIO64","entityName":"Biology 11"}""")
        // The link is resolved for a student, even though setup stored the tutor type.
        val intent = DeeplinkNavigator.getDeeplinkIntent(app, link, AppConstants.UserType.STUDENT.value)!!
        val preview = Robolectric.buildActivity(SessionPreviewActivity::class.java, intent).create().get()
        // Start is only pressed after the preview's join request has reached the server.
        waitFor { backend.requests().any { it.path() == "/api/v1/orgs/1/live-sessions/311/hms/join" } }
        preview.findViewById<View>(R.id.btnStart)!!.performClick()
        // The room receives the session id as the string "311" together with the batch code from
        // the link.
        val room = shadowOf(preview).nextStartedActivity
        assertEquals(LiveSessionActivity::class.java.name, room.component!!.className)
        assertEquals("311", room.getStringExtra("LIVE_SESSION_ID"))
        assertEquals("BIO64", room.getStringExtra("PARAM_BATCH_CODE"))
    }
}
