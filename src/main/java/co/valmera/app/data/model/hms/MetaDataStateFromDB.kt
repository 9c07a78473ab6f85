/*
 * Pairs an optional Peer with optional HMSMetaDataValues, both null by default.
 */
package co.valmera.app.data.model.hms

data class MetaDataStateFromDB(
    var peer: Peer? = null, var session: HMSMetaDataValues? = null
)
