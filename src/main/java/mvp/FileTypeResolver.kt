package mvp

/**
 * What the attachment lists (AttachmentAdapter) ask their screen's presenter about a file: its name
 * and type from a path or URL, the folder downloads go to, and the URL its picture is shown from.
 */
interface FileTypeResolver<V : BaseView> {
    fun getFileName(path: String?): String?

    fun getFileType(path: String?): String?

    fun getDownloadFolder(): String?

    fun getImageUrl(url: String?): String?
}
