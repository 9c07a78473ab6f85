/*
 * A Runnable that passes the given metadata values, which may be null, to the activity's session
 * store when it runs.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.data.model.hms.HMSMetaDataValues

class SessionStoreAcknowledgeUpdate(
    private val activity: LiveSessionActivity,
    private val values: HMSMetaDataValues?
) : Runnable {
    override fun run() {
        LiveSessionActivity.applySessionStore(activity, values)
    }
}
