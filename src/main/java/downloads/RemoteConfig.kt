package downloads

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The Application's remote configuration (ValmeraApplication.remoteConfig / getRemoteConfig()); its
 * members come with the screens that read them.
 */
@Singleton
class RemoteConfig @Inject constructor()
