package u9

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import listener.FileUploadListener
import utils.FileUploader
import utils.DateUtils2
import utils.FileUtils
import java.io.File
import java.io.IOException

/**
 * Saves a profile section: first uploads each file picked for it (its value, a local path, becomes
 * the uploaded file's URL), then hands the fields to the presenter. A failed upload saves nothing.
 */
@Suppress("DEPRECATION")
class SubmitProfileTask(
    private val fields: ArrayList<InfoItemModel>,
    private val presenter: EditProfilePresenter<EditProfileView>,
    private val userId: Int
) : AsyncTask<Void, Void, Boolean>() {

    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: Void?): Boolean {
        val dataManager = presenter.getDataManager()
        return try {
            fields.filter { it.uploadFile && !it.value.isNullOrEmpty() }.forEach { field ->
                val file = File(field.value!!)
                val mimeType = FileUtils.getMimeType(file)
                val response = dataManager.getSignedUrl(dataManager.getAccessToken(), DateUtils2.createUploadRequest(mimeType, 1, false)).execute()
                val signed = response.body()?.data?.firstOrNull() ?: throw IOException("No upload URL (" + response.code() + ")")
                var failure: Exception? = null
                FileUploader(file, signed.uploadSignedUrl, signed.key, mimeType, dataManager).apply {
                    setListener(object : FileUploadListener {
                        override fun onProgress(bytes: Long?) {}

                        override fun onSuccess(data: Attachment) {
                            field.value = data.url
                            field.uploadFile = false
                        }

                        override fun onFailure(e: Exception) {
                            failure = e
                        }
                    })
                }.upload()
                failure?.let { throw it }
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    @Deprecated("AsyncTask")
    override fun onPostExecute(uploaded: Boolean) {
        // AsyncTask's own main-thread hand-off; posted so a test's looper runs it like any other.
        Handler(Looper.getMainLooper()).post {
            if (uploaded) presenter.updateProfile(userId, fields) else presenter.onUploadFailed()
        }
    }
}
