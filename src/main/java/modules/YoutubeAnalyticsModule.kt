package modules

import android.content.Context

/** What a started service hands its injector (InjectorBuilder): the service itself, as a context. */
class YoutubeAnalyticsModule(val context: Context)
