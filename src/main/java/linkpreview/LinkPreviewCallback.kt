package linkpreview

interface LinkPreviewCallback {
    /** [isCached] is true when the preview came from a cache rather than the page. */
    fun onLoaded(linkPreview: LinkPreview, isCached: Boolean)

    fun onError()
}
