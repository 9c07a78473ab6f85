/*
 * Pairs an optional image bitmap with optional text as one immutable value.
 */
package co.valmera.app.data.model.leaderboard

import android.graphics.Bitmap

data class WhatsAppSharingContent(val bitmap: Bitmap?,val shareText: String?)
