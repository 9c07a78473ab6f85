/*
 * Gets a DRM session manager for offline DASH playback. It reuses a stored Widevine key set id, or
 * downloads a new license when none is given. When preparing, it resets the shared currentAssetId
 * field. The build step loads the manifest, picks a format that carries the DRM data, downloads a
 * license for it, and saves the encoded key set id to the preference store. It then puts the
 * manager in query mode with that id. hasValidLicense checks the remaining license time of a
 * stored id.
 */
package co.valmera.app.ui.common.offline.player

import android.net.Uri
import android.util.Base64
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.dash.DashUtil
import androidx.media3.exoplayer.dash.manifest.AdaptationSet
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.Period
import androidx.media3.exoplayer.dash.manifest.Representation
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import co.valmera.app.ValmeraApplication
import drm.CustomDrmCallback

class OfflineDrmHelper{
    companion object{
        /**
         * Shared state: the Base64 key set id of the license downloaded by the latest prepare
         * call. It stays empty when that call reused a stored id or the download failed, so
         * callers must read it only after prepareDrmSessionManager returns.
         */
        var currentAssetId: String = ""



        /**
         * Entry point that just forwards to prepareDrmSessionManager, so it also returns null when
         * either URL is null.
         */
        @JvmStatic
        fun createDrmSessionManager(
            contentId:String,
            manifestUrl: String?,
            licenseUrl: String?,
            assetKeyId: String
        ): DrmSessionManager? {
            val drmSessionManager = prepareDrmSessionManager(contentId, manifestUrl, licenseUrl, assetKeyId)
            return drmSessionManager
        }

        /**
         * Runs network calls (manifest load and license download) on the calling thread, so it
         * must not be called from the main thread.
         */
        private fun buildDrmSessionManager(
            contentId:String,
            licenseUrl: String, manifestUrl: String, assetKeyId: String?
        ): DrmSessionManager {
            var manager: DefaultDrmSessionManager
            val httpFactory= ValmeraApplication.getInstance().createHttpFactory()
            manager = DefaultDrmSessionManager.Builder()
                .build(CustomDrmCallback(httpFactory, licenseUrl))

            // Decoded up front; this value is handed to query mode unless a new license is
            // downloaded below.
            var offlineLicenseKeySetId: ByteArray? = Base64.decode(assetKeyId, Base64.DEFAULT)
            // With no stored id, a license is fetched: manifest, then format, then
            // downloadLicense, then save. The saved record is keyed by contentId along with both
            // URLs.
            if (assetKeyId.isNullOrEmpty()) {
                val offlineLicenseHelper: OfflineLicenseHelper =
                    OfflineLicenseHelper.newWidevineInstance(
                        licenseUrl,
                        httpFactory,
                        DrmSessionEventListener.EventDispatcher()
                    )
                val manifest: DashManifest =
                    DashUtil.loadManifest(
                        httpFactory.createDataSource(),
                        Uri.parse(manifestUrl)
                    )

                val format = selectRepresentationFormat(
                    httpFactory.createDataSource(),
                    manifest
                )

                // If downloadLicense throws a DrmSessionException, the assignment never happens.
                // The id decoded above stays in place and currentAssetId stays as reset.
                try {
                    offlineLicenseKeySetId = if (format != null) {
                        offlineLicenseHelper.downloadLicense(format)
                    } else null
                    val assetId = Base64.encodeToString(offlineLicenseKeySetId, Base64.DEFAULT)
                    ValmeraApplication.getInstance().preferenceStore.saveOfflineLicense(
                        contentId,
                        manifestUrl,
                        licenseUrl,
                        assetId
                    )
                    currentAssetId = assetId
                } catch (e: DrmSession.DrmSessionException) {
                    e.printStackTrace()
                    println("DrmSessionException: ${e.message}")
                } finally {
                    // The helper is released on both paths, success and failure, so its DRM
                    // resources are freed once the download attempt ends.
                    offlineLicenseHelper?.release()
                }
            }
            // Query mode makes sessions open the license stored under this key set id instead of
            // requesting a new one for playback.
            manager.setMode(
                DefaultDrmSessionManager.MODE_QUERY,
                offlineLicenseKeySetId
            )
            return manager

        }

        fun prepareDrmSessionManager(
            contentId:String,
            manifestUrl: String?,
            licenseUrl: String?,
            assetKeyId: String
        ) : DrmSessionManager? {
            var manager: DrmSessionManager?
            currentAssetId= ""
            if (manifestUrl == null || licenseUrl == null)
                manager = null
            else {
                manager = buildDrmSessionManager(contentId, licenseUrl, manifestUrl, assetKeyId)
            }
            return manager
        }

        /**
         * Takes the first period only. It prefers its video adaptation set and falls back to
         * audio, then returns the format of the first representation, which carries the DRM init
         * data for downloadLicense. Example: a period with only an audio set yields that set's
         * representation 0 format. No periods, no matching set, or no representations gives null.
         */
        fun selectRepresentationFormat(
            dataSource: HttpDataSource,
            dashManifest: DashManifest
        ): Format? {
            if (dashManifest.periodCount < 1) return null
            val period: Period = dashManifest.getPeriod(0)
            var audioAdaptationSetIndex = period.getAdaptationSetIndex(C.TRACK_TYPE_VIDEO)
            if (audioAdaptationSetIndex == C.INDEX_UNSET)
                audioAdaptationSetIndex = period.getAdaptationSetIndex(C.TRACK_TYPE_AUDIO)
            if (audioAdaptationSetIndex == C.INDEX_UNSET) return null
            val audioAdaptationSet: AdaptationSet = period.adaptationSets[audioAdaptationSetIndex]
            if (audioAdaptationSet.representations.isEmpty()) return null
            val representation: Representation = audioAdaptationSet.representations[0]
            return representation.format
        }
        /**
         * Returns false only when both inputs are non-empty and the license part of the remaining
         * duration is zero or less. Example: a remaining pair of (0, 3600) gives false. Any empty
         * input gives true without a check.
         */
        fun hasValidLicense(
            licenseUrl: String?,
            assetKeyId: String
        ): Boolean {
            if(!licenseUrl.isNullOrEmpty() && assetKeyId.isNotEmpty()) {
                val httpFactory= ValmeraApplication.getInstance().createHttpFactory()
                val offlineLicenseHelper: OfflineLicenseHelper =
                    OfflineLicenseHelper.newWidevineInstance(
                        licenseUrl,
                        httpFactory,
                        DrmSessionEventListener.EventDispatcher()
                    )
                val offlineLicenseKeySetId: ByteArray? = Base64.decode(assetKeyId, Base64.DEFAULT)

                val licenseDuration = offlineLicenseKeySetId?.let {
                    offlineLicenseHelper.getLicenseDurationRemainingSec(it)
                }
                println("licenseDuration: ${licenseDuration?.first ?: 0L}")
                if((licenseDuration?.first ?: 0L) <= 0L) {
                    return false
                }
            }
            return true
        }
    }

}
