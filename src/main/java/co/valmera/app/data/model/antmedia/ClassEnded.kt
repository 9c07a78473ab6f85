package co.valmera.app.data.model.antmedia

/**
 * Records a session's stream key and whether its end was expected.
 */
data class ClassEnded(val sessionId:String,val streamKey:String,val expected:Boolean)
