package co.valmera.app.utils.picker

import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import java.io.File

/**
 * Picks photos, documents or a camera photo through the system pickers. Build it while the activity
 * is being created (its launchers are registered then); [openPicker] opens one: "photo", "document"
 * or "camera". Several picked items go to the list callbacks, a single one to the Uri callbacks; a
 * camera photo goes to [onCameraPicked].
 */
class PickerUtil(
    private val activity: ComponentActivity,
    private val maxCount: Int,
    private val context: Context,
    private val onImagesPicked: (List<Uri>) -> Unit = {},
    private val onPhotoPicked: (Uri) -> Unit = {},
    private val onImagePicked: (Uri) -> Unit = {},
    private val onDocumentsPicked: (List<Uri>) -> Unit = {},
    private val onDocumentPicked: (Uri) -> Unit = {},
    private val onCameraPicked: (Uri) -> Unit = {}
) {
    /** The answer-sheet screen's form: picked photos and documents each to their list callback. */
    constructor(
        activity: ComponentActivity,
        maxCount: Int,
        context: Context,
        onImagesSelected: (List<Uri>) -> Unit,
        onDocumentsSelected: (List<Uri>) -> Unit
    ) : this(activity, maxCount, context, onImagesPicked = onImagesSelected, onDocumentsPicked = onDocumentsSelected)

    /** The student homework screen's form: picked photos and documents to their list callbacks, one photo or a camera photo to [callbackForSingleImage]. */
    constructor(
        activity: ComponentActivity,
        maxCount: Int,
        context: Context,
        callback: (List<Uri>) -> Unit,
        callbackDoc: (List<Uri>) -> Unit,
        callbackForSingleImage: (Uri?) -> Unit
    ) : this(activity, maxCount, context, onImagesPicked = callback, onPhotoPicked = callbackForSingleImage,
        onDocumentsPicked = callbackDoc, onCameraPicked = callbackForSingleImage)

    private var cameraUri: Uri? = null

    private val photos = activity.registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) onImagesPicked(uris.take(maxCount))
    }
    private val photo = activity.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onPhotoPicked(uri)
    }
    private val documents = activity.registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) onDocumentsPicked(uris.take(maxCount))
    }
    private val document = activity.registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) onDocumentPicked(uri)
    }
    private val camera = activity.registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val uri = cameraUri
        if (taken && uri != null) onCameraPicked(uri)
    }

    // the name the profile editor calls
    fun pickFrom(type: String, multiple: Boolean) = openPicker(type, multiple)

    fun launchPicker(type: String, multiple: Boolean) = openPicker(type, multiple)

    fun openPicker(type: String, multiple: Boolean) {
        when (type) {
            "photo" -> if (multiple) photos.launch("image/*") else photo.launch("image/*")
            "document" -> if (multiple) documents.launch(arrayOf("*/*")) else document.launch(arrayOf("*/*"))
            "camera" -> {
                val file = File(context.cacheDir, "camera_" + System.currentTimeMillis() + ".jpg")
                val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
                cameraUri = uri
                camera.launch(uri)
            }
        }
    }
}
