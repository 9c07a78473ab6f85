/*
 * Tests the offline video path from a store web page to a finished media3 download and back. Setup
 * gives the Robolectric device an AVC decoder and a validated network. The stub backend serves an
 * HLS master playlist with one variant, that variant's playlist and one segment. The test calls
 * the page's JavaScript bridge, waits for the track picker in the page fragment's child fragment
 * manager, confirms it, and runs the recorded DownloadService intents through
 * OfflineVideoDownloadService. The offline manager is then polled, first until the download is
 * complete and then until it is gone after removal.
 */
package co.valmera.app.ui.common.offline

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.widget.Button
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.offline.DownloadService
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.aboutus.VideoEnabledWebView
import co.valmera.app.ui.common.offline.manager.OfflineVideoDownloadService
import co.valmera.app.ui.common.offline.manager.TrackSelectionDialog
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewFragment
import co.valmera.app.ui.common.videostore.webview.StoreWebViewActivity
import co.valmera.app.ui.common.videostore.webview.WebViewJSBridge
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
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.Backend

/** Downloading a course video for offline from the store page: quality picker, media3 download, removal. */
@RunWith(RobolectricTestRunner::class)
class DownloadVideoTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        // the device has an H.264 decoder, so the picker's video track can be chosen
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("decoder.avc").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, "video/avc") })
                .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileBaseline; level = CodecProfileLevel.AVCLevel31 }))
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
        // MediaCodecUtil caches decoder queries; clearing the cache here lets the picker see the
        // codec just added.
        MediaCodecUtil.clearDecoderInfoCache()
        // and is online (media3 downloads only over a validated network)
        val network = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
    }

    @After
    fun stop() {
        // Cleared again so cached decoder info for this test's codec does not outlast it.
        MediaCodecUtil.clearDecoderInfoCache()
        backend.shutdown()
    }

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    @Test
    fun aVideoChosenInThePickerIsDownloadedAndRemoved() {
        // backend.url() ends with a slash, as the stubbed paths starting with /videos show, so the
        // path joins without one.
        val url = backend.url() + "videos/41/master.m3u8"
        // One variant at 800000 bit/s and 640x360 with an AVC codec string, so the picker offers
        // one video quality.
        backend.answer("GET", "/videos/41/master.m3u8", 200,
            "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.42e00a\"\nlow.m3u8\n")
        backend.answer("GET", "/videos/41/low.m3u8", 200,
            "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n")
        // The segment body is arbitrary bytes, and the download stores what it fetches.
        backend.answer("GET", "/videos/41/seg0.ts", 200, "segment-bytes")
        val activity = Robolectric.buildActivity(StoreWebViewActivity::class.java,
            StoreWebViewActivity.createIntent(app, backend.url() + "store/course/7")).setup().get()
        // The bridge is the object the activity registered under "mobile"; calling performAction
        // sends the same action a page script would.
        val bridge = shadowOf(activity.findViewById<VideoEnabledWebView>(R.id.web_view)!!).getJavascriptInterface("mobile") as WebViewJSBridge
        val page = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as StoreCommonWebViewFragment
        // url points at the master playlist, and the name "Lecture 1" is what the download
        // request's data holds below.
        val video = """{"id":41,"courseId":7,"type":1,"name":"Lecture 1","url":"$url","host":0}"""

        bridge.performAction("ACTION_DOWNLOAD_VIDEO_OFFLINE", video)
        // The picker opens only after the playlist is fetched and parsed, so the test waits until
        // its view exists.
        idleUntil { (page.childFragmentManager.findFragmentByTag(TrackSelectionDialog.TAG) as TrackSelectionDialog?)?.view != null }
        val picker = page.childFragmentManager.findFragmentByTag(TrackSelectionDialog.TAG) as TrackSelectionDialog
        assertEquals(listOf(2), picker.tabRendererTypes) // the video qualities
        picker.requireView().findViewById<Button>(R.id.track_selection_dialog_ok_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric records started services without running them, so the intent is read back
        // and the service is built here.
        val added = shadowOf(app).nextStartedService
        assertEquals(DownloadService.ACTION_ADD_DOWNLOAD, added.action)

        // startCommand takes flags 0 and start id 1; the removal later uses start id 2 on the same
        // service.
        val service = Robolectric.buildService(OfflineVideoDownloadService::class.java, added).create().startCommand(0, 1)
        val tracker = app.getOfflineManager()
        idleUntil { tracker.isDownloaded(Uri.parse(url)) }
        // The download request's data bytes hold the video's name.
        assertEquals("Lecture 1", String(tracker.getDownload(Uri.parse(url)).request.data))

        bridge.performAction("ACTION_REMOVE_VIDEO_OFFLINE", video)
        // Removal also goes through the service, as an ACTION_REMOVE_DOWNLOAD intent.
        val removal = shadowOf(app).nextStartedService
        assertEquals(DownloadService.ACTION_REMOVE_DOWNLOAD, removal.action)
        service.withIntent(removal).startCommand(0, 2)
        idleUntil { tracker.getDownload(Uri.parse(url)) == null }
    }
}
