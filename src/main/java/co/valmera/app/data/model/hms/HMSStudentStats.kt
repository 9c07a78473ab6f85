/*
 * Holds a set of stream statistics as nullable strings in a mutable data class, so each value is
 * text and may be absent.
 */
package co.valmera.app.data.model.hms

/**
 * Every field starts as null except jitterV and jitterA, which start as "0".
 */
data class HMSStudentStats(
    var bitrate: String? = null,
    var bandwidthEstimate: String? = null,
    var totalBytesLoaded: String? = null,
    var bufferedDuration: String? = null,
    var video_width: String? = null,
    var video_height: String? = null,
    var frame_rate: String? = null,
    var dropped_frames: String? = null,
    var distance_from_live_edge: String? = null,
    var bitrateA: String? = null,
    var bitrateV: String? = null,
    var packetsLost: String? = null,
    var jitterV: String? = "0",
    var jitterA: String? = "0",
    var packetsLostV: String? = null,
    var packetsLostA: String? = null
)
