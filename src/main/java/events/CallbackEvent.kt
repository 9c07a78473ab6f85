package events

/** Sent on the Application's primary bus when a flow another screen waits for has ended ([type] names the flow, e.g. "CATEGORY_CALLBACK"). */
class CallbackEvent(val type: String)
