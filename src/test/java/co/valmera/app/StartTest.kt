/*
 * Robolectric tests of how the application starts against a local Backend. Before each test the
 * Backend starts and AppConfig is pointed at its URL, and only then is the Application taken;
 * after each test the Backend is shut down. The tests check the objects the Application exposes,
 * and that the preference store reads back what it wrote. They also check that app-state analytics
 * wait for a session, that API calls carry the expected query and headers, that error answers
 * become parsed RetrofitExceptions, and that the offline-content Room database stores and reads a
 * row.
 */
package co.valmera.app

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.data.db.offlinePlayer.ContentDatabase
import co.valmera.app.data.db.offlinePlayer.ContentItem
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import android.content.Context
import com.google.gson.JsonObject
import config.AppConfig
import analytics.AnalyticsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend

/**
 * The program's start with the backend stand-in: the Application from the manifest, its
 * Dagger graph, DataManager over valmera_pref, the Retrofit clients of NetworkSingleton
 * and the offline-content database. `mvn -q test -Dtest=StartTest` prints what started.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var backend: Backend
    private lateinit var app: ValmeraApplication

    @Before
    fun start() {
        // start() returns the running server, which is kept so that stop() can shut it down.
        backend = Backend().start()
        // This is set before the Application is used, so the clients made after it point at the
        // local Backend.
        AppConfig.setBaseUrl(backend.url())
        app = ApplicationProvider.getApplicationContext()
    }

    @After
    fun stop() = backend.shutdown()

    @Test
    fun applicationStartsFromTheManifestWithItsGraph() {
        assertSame(app, ValmeraApplication.getInstance())
        assertNotNull(app.appComponent)
        assertNotNull(app.preferenceStore)
        assertNotNull(app.dataManager)
        assertNotNull(app.networkHelper)
        assertNotNull(app.fetchManager)
        assertNotNull(app.remoteConfig)
        assertNotNull(app.environment)
        // media3's DownloadManager and the DownloadTracker are made on first use, once
        val downloads = app.getDownloadManager()
        // A second call returns the same object, which shows the download manager is kept after it
        // is first made.
        assertSame(downloads, app.getDownloadManager())
        assertNotNull(app.getOfflineManager())
        // This only prints; the event buses are counted by whether they are non-null, not
        // asserted.
        println("""
            |ValmeraApplication started (${app.packageName})
            |  environment:  ${app.environment}
            |  DataManager:  ${app.preferenceStore.javaClass.simpleName} (session valid: ${app.preferenceStore.isSessionValid})
            |  device id:    ${ValmeraApplication.getDeviceIdNew()}
            |  API base URL: ${AppConfig.apiUrl()}
            |  event buses:  ${listOf(app.primaryEvents, app.secondaryEvents, app.sessionEvents, app.uiEvents).count { it != null }} player, ${listOf(app.socketEventBus, app.chatSocketBus).count { it != null }} socket
            """.trimMargin())
    }

    @Test
    fun dataManagerReadsBackWhatItSavedInValmeraPref() {
        val dataManager = app.preferenceStore
        // Setting an access token is enough for isSessionValid to be true in the assertion below.
        dataManager.setAccessToken("token-1")
        dataManager.saveUserId(42)
        dataManager.setOrgSettings(OrgSettingsResponse().apply {
            data = OrgSettingsResponse.OrgSettings().apply { countryISO = "91" }
        })

        assertTrue(dataManager.isSessionValid)
        assertEquals(42, dataManager.userId)
        assertEquals("91", dataManager.orgSettings?.data?.countryISO)
        // Reading the raw preference file shows the token is stored under PREF_KEY_ACCESS_TOKEN in
        // valmera_pref, not only held in memory.
        val prefs = app.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE)
        assertEquals("token-1", prefs.getString("PREF_KEY_ACCESS_TOKEN", null))
    }

    @Test
    fun appStateEventsAreSentOnlyForAValidSession() {
        val observer = AppLifecycleObserver(app.preferenceStore)
        val events = AnalyticsManager.getInstance(app)
        // The event count is taken before and after, to show that entering the foreground without
        // a session adds no event.
        val before = events.events().size
        observer.onEnterForeground()
        assertEquals(before, events.events().size)

        // With a token set the session is valid, so the move to the background does record an
        // app_state event.
        app.preferenceStore.setAccessToken("token-1")
        observer.onEnterBackground()
        val sent = events.events().last()
        assertEquals("app_state", sent.name)
        assertEquals("background", sent.attributes["app_current_state"])
    }

    @Test
    fun apiCallsReachTheBackendAndErrorAnswersComeBackParsed() {
        val dataManager = app.preferenceStore
        // The Backend answers this method and path with the given status and body, and the call
        // below must reach it.
        backend.answer("GET", "/api/v1/content/signature", 200, """{"success":true,"url":"https://cdn/v.mpd"}""")
        val signature = dataManager.getJwSignature("token-1", "https://cdn/v", "c7", true).blockingFirst()
        assertEquals(true, signature.success)
        // single() also asserts that exactly one request reached the Backend.
        val sent = backend.requests().single()
        assertEquals("c7", sent.query("contentId"))
        assertEquals("token-1", sent.header("Authorization"))
        assertEquals("Mobile-Android", sent.header("User-Agent"))

        // A 401 whose data holds tokenExpired 1 must come back as an HTTP RetrofitException, with
        // the status, message and token-expired flag parsed from the body.
        backend.answer("POST", "/api/v1/offline/content", 401,
            """{"message":"Session expired","data":[{"tokenExpired":1}]}""")
        try {
            dataManager.saveOfflineData("token-1", JsonObject()).blockingFirst()
            // This is reached only if blockingFirst returns normally, which the error answer must
            // prevent.
            fail("an error answer must fail the call")
        } catch (e: RetrofitException) {
            assertEquals(RetrofitException.ErrorKind.HTTP, e.kind)
            assertEquals(401, e.errorCode)
            assertEquals("Session expired", e.errorMessage)
            assertTrue(e.isTokenExpired)
        }
    }

    @Test
    fun offlineContentDatabaseStoresAndReadsARow() {
        // An in-memory database keeps the test off disk; main-thread queries are allowed because
        // the DAO is called directly on the test thread.
        val db = Room.inMemoryDatabaseBuilder(app, ContentDatabase::class.java).allowMainThreadQueries().build()
        db.contentDao().insert(ContentItem("v1").apply {
            contentName = "Lecture 1"
            courseId = 5
            storageUsed = 1024
            manifestUrl = "https://cdn/v1.mpd"
        })
        val row = db.contentDao().getContent("v1")!!
        assertEquals("Lecture 1", row.contentName)
        assertEquals(5, row.courseId)
        assertEquals(1024L, row.storageUsed)
        // isEncrypted was never set, so this checks its default of 0.
        assertEquals(0, row.isEncrypted)
        db.close()
    }
}
