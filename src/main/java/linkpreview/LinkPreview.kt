package linkpreview

/** What a web page says about itself in its meta tags: title, description and images. */
class LinkPreview(val url: String, val title: String?, val description: String?, val images: List<String>)
