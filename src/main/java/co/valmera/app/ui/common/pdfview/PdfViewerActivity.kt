/*
 * Shows a document from a URL or a local file, with screenshots blocked while the screen is open.
 * Each resume reads the intent extras and picks a path: a URL ending in .pdf is downloaded into a
 * cache temp file, optionally watermarked on an IO coroutine, then rendered; any other URL is
 * loaded as an image with a tap-to-toggle description; a local file is rendered directly or first
 * decrypted into a temp file. The loadStarted flag stops later resumes from clearing the cache or
 * downloading again, and tempFile is shared by download, decryption and onDestroy cleanup. When
 * isAdbEnabled() returns true, showContentDialog() runs instead and no content is loaded.
 */
package co.valmera.app.ui.common.pdfview

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import utils.FileDecryptor
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import com.downloader.OnDownloadListener
import com.downloader.Error
import com.downloader.PRDownloader
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.kernel.pdf.canvas.PdfCanvas
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.VerticalAlignment
import com.github.barteksc.pdfviewer.link.DefaultLinkHandler
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import utils.isEnabled
import utils.ImageLoader
import com.github.barteksc.pdfviewer.util.FitPolicy

class PdfViewerActivity : BaseActivity() {
    private var pdfView: PDFView? = null
    /**
     * Set only by showDocument, so the local-file path never sets it and repeats its work on every
     * resume.
     */
    private var loadStarted = false
    private var docName: String? = null
    private var docDescription: String? = null
    private var mobileNumber: String? = null
    private var userName: String? = null
    private var descriptionView: TextView? = null
    private var toolbar: Toolbar? = null
    private var docImage: ImageView? = null
    private var loadingProgress: LinearLayout? = null
    /**
     * Read from intent extras with defaults 0 and 1; a watermark is applied only when userType is
     * 1 and watermarkEnabled.isEnabled() holds.
     */
    private var watermarkEnabled : Int? = null
    private var userType : Int? = null
    private var descriptionVisible: Boolean = true

    /**
     * Holds either the downloaded copy or the decrypted copy, whichever was assigned last;
     * onDestroy deletes only this file.
     */
    private var tempFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        with(this) {
            super.onCreate(savedInstanceState)
            // FLAG_SECURE keeps the window out of screenshots and screen recordings and blanks it
            // in the recents preview.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
            setContentView(R.layout.activity_pdf_viewer)
            pdfView = findViewById(R.id.pdfView)
            loadingProgress = findViewById(R.id.ll_pdf_pb)
            docImage = findViewById(R.id.iv_doc)
            toolbar = findViewById(R.id.toolbar)
            descriptionView = findViewById(R.id.tv_description)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (tempFile != null) tempFile?.delete()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = false
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            handled = true
        }
        // The home arrow, shown only on the image path, acts as back; other items go to the
        // superclass.
        return handled || super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        if (isAdbEnabled()) {
            showContentDialog()
        } else {

            // Runs on resume until a load has started, so any earlier download is removed before
            // the document is shown.
            if (!loadStarted) clearCachedFiles()

            // URL extras are read again on every resume, but showDocument ignores calls after the
            // first. With no network the screen shows a toast and closes.
            if (intent.hasExtra("PARAM_DOC_URL")) {
                val docUrl = intent.getStringExtra("PARAM_DOC_URL")
                docName = intent.getStringExtra("PARAM_DOC_NAME")
                mobileNumber = intent.getStringExtra("mobileNumber")
                userName = intent.getStringExtra("userName")
                watermarkEnabled = intent.getIntExtra("isPdfWatermarkEnabled",0)
                userType = intent.getIntExtra("currentUserType",1)
                docDescription = intent.getStringExtra("PARAM_DOC_DESCRIPTION")

                if (isNetworkAvailable()) {
                    showDocument(docUrl)
                } else {
                    showToast(R.string.no_internet_connection)
                    finish()
                }
            } else if (intent.hasExtra("PARAM_DOC_FILE")) {
                pdfView?.visibility = View.VISIBLE
                // Encrypted local files are decrypted into tempFile first; on any exception both
                // the decrypted copy and the source file are deleted and the screen closes.
                if (this.intent != null && this.intent.hasExtra("PARAM_IS_ENCRYPTED") && intent.getIntExtra(
                        "PARAM_IS_ENCRYPTED",
                        0
                    ).isEnabled()
                ) {
                    // A missing path extra becomes File(""), so the failure happens later in
                    // decryption or rendering.
                    val file = File(intent.getStringExtra("PARAM_DOC_FILE") ?: "")
                    try {
                        tempFile = FileDecryptor.decrypt(this, file)
                        displayPdf(tempFile)
                    } catch (e: Exception) {
                        showToast(resources.getString(R.string.file_missing_error))
                        tempFile?.delete()
                        file.delete()
                        finish()
                    }
                } else {
                    displayPdf(File(intent.getStringExtra("PARAM_DOC_FILE") ?: ""))
                }
            } else {
                closeScreen(true)
            }
        }
    }

    /**
     * Renders vertically with pages fit to width and snapping. A document or page error closes the
     * screen; onLoad hides the spinner and shows the view.
     */
    fun displayPdf(file: File?) {
        pdfView?.run {
            fromFile(file)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onError {
                    closeScreen(true)
                }
                .onPageError { _, _ ->
                    closeScreen(true)
                }
                .onRender { }
                .onLoad {
                    loadingProgress?.visibility = View.GONE
                    pdfView?.visibility = View.VISIBLE
                }
                .enableAnnotationRendering(true)
                .password(null)
                .scrollHandle(DefaultScrollHandle(this@PdfViewerActivity, true))
                .enableAntialiasing(true)
                .spacing(0)
                .autoSpacing(false)
                .linkHandler(DefaultLinkHandler(this))
                .pageFitPolicy(FitPolicy.WIDTH)
                .pageSnap(true)
                .pageFling(false)
                .nightMode(false)
                .load()
        }
    }

    // Function to add watermark to a PDF file
    fun addWatermark(inputFile: File, outputFile: File, watermarkText: String) {
        // Opens the input for reading and the output for writing in one PdfDocument, so every page
        // is copied and stamped; close() writes the output. Any exception is only printed, and the
        // caller still displays outputFile.
        try {
            val inputPdf = PdfReader(inputFile)
            val pdfWriter = PdfWriter(outputFile)
            val pdfDoc = PdfDocument(inputPdf, pdfWriter)

            val watermarkColor = DeviceRgb(128, 128, 128) // Gray color

            val numContentPages = pdfDoc.numberOfPages
            // iText numbers pages from 1, so the range runs 1..numberOfPages inclusive.
            for (page in 1..numContentPages) {
                val pdfPage = pdfDoc.getPage(page)
                val pageSize = pdfPage.pageSize
                val canvas = PdfCanvas(pdfPage)

                val paragraph = Paragraph(watermarkText)
                    .setFontSize(50f)
                    .setFontColor(watermarkColor)
                    .setOpacity(0.2f)

                // The anchor is the page centre at angle 45f; for a 595 by 842 point page that is
                // (297.5, 421). Text is gray at 0.2 opacity, font size 50.
                Document(pdfDoc).showTextAligned(paragraph, pageSize.width / 2, pageSize.height / 2, page, TextAlignment.CENTER, VerticalAlignment.MIDDLE, 45f)
            }

            pdfDoc.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Downloads the document into a new temporary file in the cache directory
    private fun createTempFile(docUrl: String?) {
        try {
            val cacheDir = cacheDir
            // createTempFile gives a name that starts with "prefix" and ends in "pdf" with no dot.
            // clearCachedFiles deletes names containing "prefix", which also covers the
            // "CP"-prefixed watermarked copy.
            tempFile = File.createTempFile("prefix", "pdf", cacheDir)

            // The download goes to cacheDir under tempFile's name, so it replaces the empty file
            // that createTempFile made.
            PRDownloader
                .download(docUrl, cacheDir.path, tempFile?.name)
                .build()
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        if (tempFile != null) {

                            // The watermark is two lines, userName then mobileNumber; a null extra
                            // appears as the text "null" through the string template.
                            if(userType == 1 && watermarkEnabled.isEnabled()) {
                                val watermarkedFile = File(
                                    cacheDir,
                                    "CP${tempFile?.name}"
                                )
                                // Watermarking runs on the IO dispatcher, and displayPdf switches
                                // back to Main because it touches views.
                                lifecycleScope.launch(Dispatchers.IO) {
                                    addWatermark(
                                        tempFile!!,
                                        watermarkedFile,
                                        "$userName\n$mobileNumber"
                                    )

                                    withContext(Dispatchers.Main) {
                                        displayPdf(watermarkedFile)
                                    }
                                }
                            }
                            else{
                                displayPdf(tempFile)
                            }
                        }
                    }
                    // A failed download only shows a toast with the response code and the server
                    // message, or an empty string when there is none.
                    override fun onError(error: Error) {
                        Toast.makeText(
                            this@PdfViewerActivity,
                            "${error.responseCode}: ${error.serverErrorMessage ?: ""}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Deletes previously downloaded documents from the cache directory
    private fun clearCachedFiles() {
        // File(cacheDir, ".") lists the cache directory itself; listFiles returns null when the
        // directory can't be read, hence the early return.
        val pdfFiles = File(cacheDir, ".").listFiles { pathname -> pathname.name.contains("prefix") }
        if (pdfFiles == null) return
        for (pdfFile in pdfFiles) {
            pdfFile.delete()
        }
    }

    private fun closeScreen(ex: Boolean) {
        finish()
    }

    // PDFs are downloaded and rendered, any other document is shown as an image
    private fun showDocument(docUrl: String?) {
        // Only the first call per activity instance does anything.
        if (loadStarted) return
        loadStarted = true
        // The suffix check ignores case: ".../Doc.PDF" counts as a PDF, but ".../a.pdf?x=1" does
        // not and takes the image path. A null URL counts as not a PDF.
        val isPdf = docUrl?.lowercase(Locale.getDefault())?.endsWith(".pdf") ?: false

        if (isPdf) {
            pdfView?.visibility = View.VISIBLE
            createTempFile(docUrl)
        } else {
            // The toolbar becomes the action bar, with the document name as title and an up arrow,
            // only when a name was passed.
            if (!TextUtils.isEmpty(docName)) {
                toolbar?.visibility = View.VISIBLE
                setSupportActionBar(toolbar)
                if (supportActionBar != null) {
                    supportActionBar?.title = docName
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                }
            }

            if (!TextUtils.isEmpty(docDescription)) {
                descriptionView?.visibility = View.VISIBLE
                descriptionView?.text = docDescription
            }

            docImage?.visibility = View.VISIBLE

            // Each tap flips the description between INVISIBLE and VISIBLE; INVISIBLE keeps its
            // layout space, so the image does not shift.
            docImage?.setOnClickListener {
                descriptionVisible = if (descriptionVisible) {
                    descriptionView?.visibility = View.INVISIBLE
                    false
                } else {
                    descriptionView?.visibility = View.VISIBLE
                    true
                }
            }
            ImageLoader.load(docImage, docUrl, resources.getDrawable(R.drawable.image_placeholder))

            // For images the spinner is hidden at once rather than after ImageLoader finishes.
            loadingProgress?.visibility = View.GONE
        }
    }

    companion object

}
