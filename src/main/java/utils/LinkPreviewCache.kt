/*
 * Keeps one process-wide map from URL to its loaded link preview, reached through getInstance;
 * nothing removes entries.
 */
package utils

import linkpreview.LinkPreview

/** The link previews loaded in this process, by URL. */
class LinkPreviewCache private constructor() {
    private val previews = HashMap<String, LinkPreview>()

    /**
     * Putting the same URL again replaces its earlier preview.
     */
    fun put(url: String, preview: LinkPreview) {
        previews[url] = preview
    }

    fun get(url: String): LinkPreview? = previews[url]

    companion object {
        private val instance = LinkPreviewCache()

        @JvmStatic
        fun getInstance(): LinkPreviewCache = instance
    }
}
