/*
 * Shows a milestone card and shares it as an image: onCreate binds the image, title and subtitle,
 * and the share button leads to share. On Android versions below 10, a tap first checks the
 * storage permission on the hosting BaseActivity. If the permission is missing, the tap requests
 * it with the AppPermission values the listener maps it to, and nothing is shared on that tap.
 * share draws the laid-out card into a PNG in the cache directory and sends it through a
 * FileProvider URI with the milestone's text. It logs the analytics event and closes the dialog
 * only after the chooser has started.
 */
package sharedialog

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.view.Window
import analytics.AnalyticsTracker
import androidx.core.content.FileProvider
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import databinding.DialogShareBinding
import sharing.SharingListener
import utils.ErrorLogger
import utils.ImageLoader
import java.io.File
import java.io.FileOutputStream

/**
 * An app-sharing milestone card (image, title, subtitle). Share draws the card into an image in
 * the app's cache and opens the share chooser with it and the milestone's share text. Below
 * Android 10 the storage permission is asked for first (through the listener's permission values).
 */
class ShareDialog(
    context: Context,
    private val data: AppSharingData,
    private val listener: SharingListener
) : android.app.Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = DialogShareBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ImageLoader.loadImage(binding.ivImage, data.imageUrl)
        binding.tvTitle.text = data.title
        binding.tvSubTitle.text = data.subTitle
        binding.btnShare.setOnClickListener {
            // If the dialog's context is not a BaseActivity, the permission check is skipped and
            // sharing goes ahead on every Android version.
            val activity = context as? BaseActivity
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && activity != null &&
                !activity.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {
                activity.requestAppPermissions(REQUEST_STORAGE, *listener.checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                return@setOnClickListener
            }
            share(binding)
        }
    }

    private fun share(binding: DialogShareBinding) {
        try {
            val card = binding.cardContainer
            // createBitmap throws on a zero width or height, so a card that has not been laid out
            // yet still gets a 1×1 bitmap instead of an exception.
            val bitmap = Bitmap.createBitmap(card.width.coerceAtLeast(1), card.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            card.draw(Canvas(bitmap))
            // The fixed name means each share overwrites the previous image in the cache
            // directory.
            val file = File(context.cacheDir, "app_sharing.png")
            // PNG is lossless, so the quality value 100 has no effect; use closes the stream even
            // if compress fails.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // getUriForFile throws if the authority or the cache path is not configured for the
            // provider; the catch below logs that and the dialog stays open.
            val uri = FileProvider.getUriForFile(context, context.getString(R.string.valmera_provider_authority), file)
            val intent = Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, data.sharingText)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.choose_app)))
            // Reached only if starting the chooser did not throw, so the event is never logged and
            // the dialog never closed for a failed share.
            trackShare()
            dismiss()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    private fun trackShare() {
        val map = HashMap<String, Any>()
        // Entries are added in order and later ones overwrite earlier ones: a dataMap key
        // "feature_name" replaces featureName, and milestoneId replaces a dataMap "milestone_id".
        // Null dataMap values are skipped.
        data.analyticsEventData?.featureName?.let { map["feature_name"] = it }
        data.analyticsEventData?.dataMap?.forEach { (key, value) -> if (value != null) map[key] = value }
        data.milestoneId?.let { map["milestone_id"] = it }
        AnalyticsTracker.logEvent("shareability_share_click", map, context)
    }

    /** Java reaches it as ShareDialog.dialogFactory.create(…). */
    companion object dialogFactory {
        /**
         * The request code sent with the storage permission request in the click handler.
         */
        private const val REQUEST_STORAGE = 4721

        @JvmStatic
        fun create(context: Context, data: AppSharingData, listener: SharingListener) = ShareDialog(context, data, listener)

        /** The same as create (the batch screen's name for it). */
        @JvmStatic
        fun newInstance(context: Context, data: AppSharingData, listener: SharingListener) = create(context, data, listener)
    }
}
