package drm

import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallback
import java.util.UUID

/**
 * DRM callback of the offline player: provisioning and licence requests go to [licenseUrl] over
 * [httpFactory] (the app's HTTP data source, with its user agent).
 */
class CustomDrmCallback(httpFactory: HttpDataSource.Factory, licenseUrl: String) : MediaDrmCallback {

    private val http = HttpMediaDrmCallback(licenseUrl, httpFactory)

    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): MediaDrmCallback.Response =
        http.executeProvisionRequest(uuid, request)

    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): MediaDrmCallback.Response =
        http.executeKeyRequest(uuid, request)
}
