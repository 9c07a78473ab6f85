package co.valmera.app.ui.tutor.grow.posters

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.grow.posters.PosterItemModel
import co.valmera.app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import events.DownloadAndShareEvent
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import analytics.AnalyticsTracker
import config.AppConfig
import utils.isNullOrEmptyText
import utils.orFalse
import utils.AttachmentDownloader
import utils.ErrorLogger
import utils.ImageLoader
import com.bumptech.glide.request.target.CustomTarget
import databinding.ActivityEditPosterBinding
import com.bumptech.glide.request.transition.Transition

class EditPosterActivity : BaseActivity(), EditPosterBottomSheet.OnSaveListener, DownloadAndShareBottomSheet.OnClickShareListener {

    private lateinit var binding: ActivityEditPosterBinding
    private var posterItem: PosterItemModel? = null
    private lateinit var viewModel: EditPosterViewModel
    private var orgName: String = ""
    private var phone: String = ""
    private val emptyFlags = EmptyFieldFlags()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditPosterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        viewModel = ViewModelProvider(this, vmFactory).get(EditPosterViewModel::class.java)
        readIntentExtras()
        setupClickListeners()
        bindPoster(posterItem, getString(R.string.app_name), getFormattedUserPhone())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun bindPoster(posterItemModel: PosterItemModel?, orgName: String, phone: String) {
        posterItemModel ?: return
        if (posterItemModel.type == "TEMP_WITH_LOGO") {
            binding.posterWithLogo.root.visibility = View.VISIBLE
            binding.posterWithoutLogo.root.visibility = View.GONE
            binding.posterWithTips.root.visibility = View.GONE
            updateEmptyFlags(posterItemModel)
            setTextOrHide(posterItemModel.heading, binding.posterWithLogo.tvHeadingWithLogo)
            setTextOrHide(posterItemModel.title1, binding.posterWithLogo.tvTitle1WithLogo)
            setTextOrHide(posterItemModel.title2, binding.posterWithLogo.tvTitle2WithLogo)
            setTextOrHide(orgName, binding.posterWithLogo.tvOrgNameWithLogo)
            setTextOrHide(phone, binding.posterWithLogo.tvWhatsappWithLogo)
            loadOrgLogo(posterItemModel.app_icon, binding.posterWithLogo.orgLogo)
            loadBackground(posterItemModel.bgImage!!)
        } else if (posterItemModel.type == "TEMP_WITHOUT_LOGO") {
            binding.posterWithoutLogo.root.visibility = View.VISIBLE
            binding.posterWithLogo.root.visibility = View.GONE
            binding.posterWithTips.root.visibility = View.GONE
            updateEmptyFlags(posterItemModel)
            setTextOrHide(posterItemModel.heading, binding.posterWithoutLogo.tvHeadingWithoutLogo)
            setTextOrHide(posterItemModel.title1, binding.posterWithoutLogo.tvTitle1WithoutLogo)
            setTextOrHide(posterItemModel.title2, binding.posterWithoutLogo.tvTitle2WithoutLogo)
            setTextOrHide(orgName, binding.posterWithoutLogo.tvOrgNameWithoutLogo)
            setTextOrHide(phone, binding.posterWithoutLogo.tvWhatsappWithoutLogo)
            setLayoutVisibleIfNotEmpty(phone, binding.posterWithoutLogo.llWhatsappWithoutLogo)
            loadBackground(posterItemModel.bgImage!!)
        } else {
            binding.posterWithTips.root.visibility = View.VISIBLE
            binding.posterWithoutLogo.root.visibility = View.GONE
            binding.posterWithLogo.root.visibility = View.GONE
            updateEmptyFlags(posterItemModel)
            setTextOrHide(posterItemModel.heading, binding.posterWithTips.tvHeadingWithTips)
            setTextOrHide(posterItemModel.tip_1, binding.posterWithTips.tvTip1)
            setTextOrHide(posterItemModel.tip_2, binding.posterWithTips.tvTip2)
            setTextOrHide(posterItemModel.tip_3, binding.posterWithTips.tvTip3)
            setTextOrHide(posterItemModel.tip_4, binding.posterWithTips.tvTip4)
            setTextOrHide(orgName, binding.posterWithTips.tvOrgName)
            setTextOrHide(phone, binding.posterWithTips.tvWhatsapp)
            setLayoutVisibleIfNotEmpty(phone, binding.posterWithTips.llWhatsapp)
            loadBackground(posterItemModel.bgImage!!)
        }
    }

    private fun setupClickListeners() {
        binding.btnEdit.setOnClickListener { v -> onEditClicked(v) }
        binding.btnShare.setOnClickListener { v -> onShareClicked(v) }
    }

    private fun onShareClicked(v: View) {
        if (posterItem != null) {
            val posterId = posterItem?.id
            if (posterId != null) logEvent("grow_poster_share_click")
        }
        saveImageToCache()
        showDownloadAndShareSheet()
        posterItem?.id?.let { viewModel.markShared(it) }
    }

    private fun onEditClicked(v: View) {
        if (posterItem != null) {
            val posterId = posterItem?.id
            val posterType = posterItem?.type
            if (posterId != null && posterType != null) logEvent("grow_poster_edit_click")
        }
        EditPosterBottomSheet.create(posterItem!!, orgName, phone, emptyFlags).apply {
            setListener(this@EditPosterActivity)
        }.showBottomSheet("EditPosterBottomSheet", this)
    }

    private fun captureBitmap(): Bitmap {
        val shareLayout = binding.cvPoster
        shareLayout.isDrawingCacheEnabled = true
        shareLayout.buildDrawingCache()
        val bitmap = shareLayout.drawingCache
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return bitmap
    }

    private fun saveImageToCache() {
        try {
            val cachePath = File(this.cacheDir, ".")
            cachePath.mkdirs()
            val stream = FileOutputStream("$cachePath/image.png")
            captureBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onShareClicked() {
        logEvent("grow_poster_download_click")
        logShareEvent("Download")
        if (!isPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE") && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestAppPermissions(345, *viewModel.getAppPermissions("android.permission.WRITE_EXTERNAL_STORAGE"))
        } else {
            showMessage(getString(R.string.downloading))
            try {
                AttachmentDownloader.saveBitmap(captureBitmap(), this, "poster")
                showMessage(getString(R.string.download_completed))
            } catch (e: IOException) {
                e.printStackTrace()
                showMessage(getString(R.string.download_failed))
            }
        }
    }

    override fun onCopyLinkClicked() {
        logShareEvent("More")
        val imagePath = File(this.cacheDir, ".")
        val newFile = File(imagePath, "image.png")
        val contentUri = FileProvider.getUriForFile(this, this.resources.getString(R.string.valmera_provider_authority),
                newFile)
        val share = Intent().also {
            it.action = Intent.ACTION_SEND
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            it.setDataAndType(contentUri, this.contentResolver.getType(contentUri))
            it.putExtra(Intent.EXTRA_STREAM, contentUri)
            val posterMessage = this.resources.getString(R.string.share_poster_message)
            // "***" takes the app name, "$$$" the org link
            val message = posterMessage
                    .replace("***", getString(R.string.app_name))
                    .replace("\$\$\$", "http://${getString(R.string.deeplink_base_url_org)}/app/home/app/home?orgCode=${AppConfig.getOrgCode()}")
            it.putExtra(Intent.EXTRA_TEXT, message)
        }
        startActivity(Intent.createChooser(share, getString(R.string.choose_app)))
    }

    override fun onDownloadClicked() {
        logShareEvent("WhatsApp")
        val imagePath = File(this.cacheDir, ".")
        val newFile = File(imagePath, "image.png")
        val contentUri = FileProvider.getUriForFile(this, this.resources.getString(R.string.valmera_provider_authority),
                newFile)
        val posterMessage = this.resources.getString(R.string.share_poster_message)
        val message = posterMessage
                .replace("***", getString(R.string.app_name))
                .replace("\$\$\$", "http://${getString(R.string.deeplink_base_url_org)}/app/home/app/home?orgCode=${AppConfig.getOrgCode()}")
        val share = Intent().also {
            it.action = Intent.ACTION_SEND
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            it.setDataAndType(contentUri, this.contentResolver.getType(contentUri))
            it.putExtra(Intent.EXTRA_STREAM, contentUri)
            it.putExtra(Intent.EXTRA_TEXT, message)
            it.setPackage("com.whatsapp")
        }
        try {
            startActivity(share)
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.copyToClipboard(this, message)
        }
    }

    override fun onEditClicked() {
        logShareEvent("Facebook")
        val imagePath = File(this.cacheDir, ".")
        val newFile = File(imagePath, "image.png")
        val contentUri = FileProvider.getUriForFile(this, this.resources.getString(R.string.valmera_provider_authority),
                newFile)
        val posterMessage = this.resources.getString(R.string.share_poster_message)
        val message = posterMessage
                .replace("***", getString(R.string.app_name))
                .replace("\$\$\$", "http://${getString(R.string.deeplink_base_url_org)}/app/home/app/home?orgCode=${AppConfig.getOrgCode()}")
        val share = Intent().also {
            it.action = Intent.ACTION_SEND
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            it.setDataAndType(contentUri, this.contentResolver.getType(contentUri))
            it.putExtra(Intent.EXTRA_STREAM, contentUri)
            it.putExtra(Intent.EXTRA_TEXT, message)
            it.setPackage("com.facebook.katana")
        }
        try {
            startActivity(share)
        } catch (e: ActivityNotFoundException) {
            showMessage(getString(R.string.facebook_not_installed))
        }
    }

    private fun logEvent(eventName: String) {
        try {
            val eventMap = hashMapOf<String, Any>()
            posterItem?.apply {
                id?.let { eventMap["poster_id"] = it }
                type?.let { eventMap["poster_type"] = it }
            }
            if (viewModel.hasTutor()) {
                eventMap["tutor_id"] = viewModel.getUserSession().getTutorId()
            }
            eventMap["screen_name"] = "screen_marketing_collateral"
            AnalyticsTracker.sendEvent(eventName, eventMap, this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    private fun logShareEvent(medium: String) {
        try {
            val eventMap = hashMapOf<String, Any>()
            posterItem?.apply {
                id?.let { eventMap["poster_id"] = it }
                type?.let { eventMap["poster_type"] = it }
            }
            eventMap["screen_name"] = "screen_marketing_collateral"
            eventMap["share_medium"] = medium
            if (viewModel.hasTutor()) {
                eventMap["tutor_id"] = viewModel.getUserSession().getTutorId()
            }
            AnalyticsTracker.sendEvent("grow_poster_share_medium_click", eventMap, this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    private fun loadBackground(url: String) {
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val background = BitmapDrawable(this@EditPosterActivity.resources, resource)
                        binding.cvPoster.background = background
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
    }

    private fun showDownloadAndShareSheet() {
        DownloadAndShareBottomSheet.create().apply {
            showBottomSheet("DownloadAndShareBottomSheet", this@EditPosterActivity)
        }
        (applicationContext as ValmeraApplication).uiEvents.send(DownloadAndShareEvent())
    }

    override fun isWatermarkHidden() = viewModel.getUserSession().isWatermarkHidden.orFalse()

    override fun onSave(posterItemModel: PosterItemModel, orgName: String, phone: String) {
        logEvent("grow_poster_edit_save_click")
        this.orgName = orgName
        this.phone = phone
        bindPoster(posterItemModel, orgName, phone)
    }

    private fun setLayoutVisibleIfNotEmpty(text: String?, layout: LinearLayout) {
        if (text.isNullOrEmpty()) {
            layout.visibility = View.GONE
        } else {
            layout.visibility = View.VISIBLE
        }
    }

    private fun getFormattedUserPhone() = viewModel.userPhone.stripCountryCode()

    private fun updateEmptyFlags(posterItemModel: PosterItemModel) {
        if (posterItemModel.heading?.trim().isNullOrEmptyText()) emptyFlags.isHeadingEmpty = true
        if (posterItemModel.title1?.trim().isNullOrEmptyText()) emptyFlags.isTitle1Empty = true
        if (posterItemModel.title2?.trim().isNullOrEmptyText()) emptyFlags.isTitle2Empty = true
        if (posterItemModel.title3?.trim().isNullOrEmptyText()) emptyFlags.isTitle3Empty = true
        if (posterItemModel.tip_1?.trim().isNullOrEmptyText()) emptyFlags.isTip1Empty = true
        if (posterItemModel.tip_2?.trim().isNullOrEmptyText()) emptyFlags.isTip2Empty = true
        if (posterItemModel.tip_3?.trim().isNullOrEmptyText()) emptyFlags.isTip3Empty = true
        if (posterItemModel.tip_4?.trim().isNullOrEmptyText()) emptyFlags.isTip4Empty = true

        emptyFlags.isWhatsappEmpty = true
        emptyFlags.isOrgNameEmpty = true
    }

    private fun String.stripCountryCode() =
            if (this.length == 12) {
                this.substring(2, this.length)
            } else if (this.length == 13 && this.contains("+")) {
                this.substring(3, this.length)
            } else {
                this
            }

    private fun readIntentExtras() {
        if (intent.hasExtra("PARAM_POSTER_ITEM")) {
            posterItem = intent.getParcelableExtra("PARAM_POSTER_ITEM")
            logEvent("grow_poster_click")
        }
        orgName = getString(R.string.app_name)
        phone = getFormattedUserPhone()
    }

    private fun loadOrgLogo(orgLogo: String?, view: ImageView) {
        if (!orgLogo.isNullOrEmpty()) {
            view.visibility = View.VISIBLE
            ImageLoader.loadImage(view, orgLogo)
        } else {
            view.visibility = View.GONE
        }
    }

    private fun setTextOrHide(text: String?, view: TextView) {
        if (text.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = text
        }
    }

    class EmptyFieldFlags {
        var isHeadingEmpty: Boolean = false
        var isWhatsappEmpty: Boolean = false
        var isOrgNameEmpty: Boolean = false
        var isTitle1Empty: Boolean = false
        var isTitle2Empty: Boolean = false
        var isTitle3Empty: Boolean = false
        var isTip1Empty: Boolean = false
        var isTip2Empty: Boolean = false
        var isTip3Empty: Boolean = false
        var isTip4Empty: Boolean = false
    }

    companion object {

        fun createIntent(context: Context, posterItemModel: PosterItemModel): Intent {
            return Intent(context, EditPosterActivity::class.java).apply {
                putExtra("PARAM_POSTER_ITEM", posterItemModel)
            }
        }
    }
}
