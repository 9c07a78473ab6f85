package menu

/** One playback speed of the players' speed menu: the rate and its label ("1.5X"). */
data class SpeedItem(val speed: Float?, val label: String?)
