package co.valmera.app.data.model.antmedia

/**
 * Carries a started session's stream key, CDN URL, platform, chat/video/audio disabled flags and
 * student count.
 */
data class ClassStarted(val sessionId:String,val streamKey:String,val cdnUrl: String,
                        val platform:String,val isChatDisabled:Boolean,val isVideoDisabled:Boolean,
                        val isAudioDisabled:Boolean,val students:Int)
