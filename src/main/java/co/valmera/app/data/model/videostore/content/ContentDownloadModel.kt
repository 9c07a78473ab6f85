/*
 * Pairs a content id and display name with its Android Uri.
 */
package co.valmera.app.data.model.videostore.content

import android.net.Uri

data class ContentDownloadModel(var contentId: String, var contentUri: Uri, var contentName: String)
