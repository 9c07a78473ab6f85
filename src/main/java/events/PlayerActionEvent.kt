package events

import utils.AppConstants

/**
 * Posted on the app's primary events bus to make a playing player pause, resume or stop (the
 * homes send it when the user leaves a page or the app goes to the background). data is what goes
 * with the action; the homes send none.
 */
class PlayerActionEvent(val action: AppConstants.PlayerAction, val data: Any?)
